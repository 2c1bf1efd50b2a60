package ch.tpg.android.widgets.modern;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

/**
 * Base of the widgets' list factories: keeps the rows' data given to {@link #update(ArrayList)}
 * and answers the collection's count and ids from it. Subclasses build each row's views.
 */
public abstract class AbstractListFactory<T> implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private ArrayList<T> data = new ArrayList<>();

    public AbstractListFactory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the rows' data; null leaves no rows.
     */
    public void update(ArrayList<T> data) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    /**
     * The item at that row, or null when the row is out of range.
     */
    public T getItem(int position) {
        ArrayList<T> items = data;
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public RemoteViews inflate(int layoutResId) {
        return new RemoteViews(context.getPackageName(), layoutResId);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // null: the host shows its default loading view
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onDestroy() {
        data = new ArrayList<>();
    }
}
