/*
 * Lists android.location.Address results as two-line rows: a title and a comma-joined description
 * of the remaining address lines. A null list counts as empty.
 */
package ch.tpg.android.templateactivities;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;

import java.util.List;

/**
 * Adapter for list view showing addresses
 *
 */
public class AddressAdapter extends BaseAdapter {

	private List<Address> addresses;
    private Context context;

	public AddressAdapter(Context context, List<Address> addresses) {
		this.addresses = addresses;
        this.context = context;
	}

	@Override
	public int getCount() {
		// A null list behaves as empty, but getItem has no such guard and is only valid for
		// positions below getCount.
		if (addresses == null) {
			return 0;
		}
		return addresses.size();
	}

	@Override
	public Address getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Address item = getItem(position);

		RelativeLayout view;

		if (convertView != null) {
			view = (RelativeLayout) convertView;
		} else {
			LayoutInflater vi = getLayoutInflater();
			view = (RelativeLayout) vi.inflate(R.layout.address_list_item, null);
		}

		TextView titre = (TextView) view.findViewById(R.id.titre);
		TextView description = (TextView) view.findViewById(R.id.description);


		String address;
		String adresse;
		int debut;

		if (item.getAddressLine(0) != null && item.getFeatureName() != null && item.getAddressLine(0).contains(item.getFeatureName())) {
			address = item.getAddressLine(0);
			debut = 1;
		} else {
			address = item.getFeatureName();
			debut = 0;
		}

		StringBuilder sb = new StringBuilder();
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
		// description is empty.
		for (int i = debut; i <= item.getMaxAddressLineIndex(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(item.getAddressLine(i));
		}
		adresse = sb.toString();

		titre.setText(address);
		description.setText(adresse);

		return view;
	}

}
