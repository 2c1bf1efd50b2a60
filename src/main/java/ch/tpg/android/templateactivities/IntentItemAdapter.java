/*
 * Adapts an array of GenericIntentListActivity.IntentItem for a list view, showing each item's
 * title in a stop-list cell, with each position used as the item id.
 */
package ch.tpg.android.templateactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.tpg.android.R;

public class IntentItemAdapter extends BaseAdapter {

	private Context context;
	private GenericIntentListActivity.IntentItem[] data;
	
	public IntentItemAdapter(Context context, GenericIntentListActivity.IntentItem[] data) {
		this.context = context;
		this.data = data;
	}

	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null array counts as empty.
		return data == null ? 0 : data.length;
	}

	@Override
	public GenericIntentListActivity.IntentItem getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new cells are inflated, and recycled ones are reused. The title is set on every
		// call, so a reused cell never keeps its previous text.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.stopslist_cell, null);
		}

		((TextView) convertView.findViewById(R.id.stoplist_cell_stopname)).setText(getItem(position).getTitle());

		return convertView;
	}
	
}
