/*
 * Base list adapter that holds a replaceable list of DataOrMessage items and draws each row by
 * kind. An item whose isError is true gets an ErrorView from list_warning_message, and every other
 * row comes from the subclass's getViewData. Subclasses add their own view types through
 * getViewTypeCountExtra and getItemViewTypeExtra, and VIEW_TYPE_ERROR is kept apart from them.
 * update swaps the list in one step and notifies the attached view.
 */
package ch.tpg.android.templateactivities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.templateactivities.dataOrError.ErrorView;

import java.util.List;

/**
 * <p>Template (Adapter version) for updatable components.</p>
 */
@SuppressWarnings("all")
public abstract class UpdatableAdapter<T extends DataOrMessage>  extends BaseAdapter {

    /**
     * Reserved type for error items; getItemViewType returns it before asking the subclass.
     */
    protected static final int VIEW_TYPE_ERROR = -42;
    protected static final int VIEW_TYPE_DEFAULT = 0;

    private List<T> data;
    private Context context;

    public UpdatableAdapter(Context context) {
        this.context = context;
    }

    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is stored as given, not copied; a null or empty list is reported as invalidated
     * rather than changed.
     */
    public void update(List<T> data) {
        this.data = data;
        if(this.data == null || this.data.size() == 0) {
            notifyDataSetInvalidated();
        }
        else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int location) {
        // Out-of-range positions give null instead of throwing, and getView passes that null on to
        // the type check.
        if(location >= getCount() || location < 0){
            return null;
        }
        else{
            return data.get(location);
        }
    }

    public int getFirstPosition(T data) {
        if(this.data.contains(data)) {
            int index = 0;
            while (!this.data.get(index).equals(data) && index < getCount()) {
                index++;
            }
            if (index < getCount()) {
                return index;
            } else {
                return -1;
            }
        }
        else {
            return -1;
        }
    }

    @Override
    public long getItemId(int location) {
        // The position is the id, so ids change whenever the list changes.
        return location;
    }

    /**
     * Uses equals through indexOf; returns -1 for a null item, no list, or no match.
     */
    public int getItemPosition(T data){
        if(data == null) {
            return -1;
        }
        if(this.data == null) {
            return -1;
        }

        return this.data.indexOf(data);
    }

    public int getViewTypeCountExtra() { return 1; }

    public int getItemViewTypeExtra(T data) { return VIEW_TYPE_DEFAULT; }

    @Override
    @SuppressWarnings("unchecked")
    public final int getItemViewType(int position) {
        return getItemViewType((T)getItem(position));
    }

    @Override
    public final int getViewTypeCount() {
        // One slot for error rows plus the subclass's count; the default extra of 1 gives 2.
        return 1 + getViewTypeCountExtra();
    }

    public final int getItemViewType(T data) {
        if(data != null && data.isError()) {
            return VIEW_TYPE_ERROR;
        }
        else {
            return getItemViewTypeExtra(data);
        }
    }

    public abstract String getEmptyListMessage();

    public abstract View getViewData(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Error rows never reach getViewData.
        if(getItemViewType((T)getItem(position)) == VIEW_TYPE_ERROR) {
            return getViewError(position, convertView, parent);
        }
        else {
            return getViewData(position, convertView, parent);
        }
    }

    public View getViewError(int position, View convertView, ViewGroup parent) {
        final T data = getItem(position);

        if(getItemViewType(data) == VIEW_TYPE_ERROR) {
            ErrorView errorView = null;

            // A recycled view is reused only when it is already an ErrorView; a non-error item
            // makes this method return null.
            if (convertView == null || !(convertView instanceof ErrorView)) {
                errorView = (ErrorView) getLayoutInflater().inflate(R.layout.list_warning_message, null);
            } else {
                errorView = (ErrorView) convertView;
            }
            errorView.update(data);
            return errorView;
        }
        else {
            return null;
        }
    }

}
