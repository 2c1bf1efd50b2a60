/*
 * Renders a favorites list whose items are either messages, shown as section headers, or Favorite
 * objects, shown as stop rows, address rows or a reduced cell for an empty favorite.
 * getItemViewTypeExtra maps each item to one of the four type constants, and getViewData uses the
 * resulting type to pick and fill a layout; isEnabled makes only stop and address rows selectable.
 * Header text depends on position: the header at position 0 is labelled as the stop section and
 * any other as the address section, so stops are expected to come first.
 */
package ch.tpg.android.favorites;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.TalkBackHelper;

public class MainFavoritesListAdapter extends UpdatableAdapter<DataOrMessage> {

    /**
     * View type codes returned by getItemViewTypeExtra; getViewTypeCountExtra reports four types
     * to match these four values.
     */
    public static final int TYPE_ADDRESS = 1;
    public static final int TYPE_SEPARATOR = 2;
    public static final int TYPE_STOP = 0;
    public static final int TYPE_EMPTY = -777;

    public MainFavoritesListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Separators and empty-favorite cells are not clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        DataOrMessage item = getItem(position);
        return getItemViewType(item) == TYPE_ADDRESS || getItemViewType(item) == TYPE_STOP;
    }

    @Override
    public int getItemViewTypeExtra(DataOrMessage item) {
        // Any item that is not a message is cast to Favorite, so other DataOrMessage types would
        // fail here.
        if (item.isMessage()) {
            return TYPE_SEPARATOR;
        }

        Favorite favorite = (Favorite) item;
        // Emptiness is checked before the type, so an empty favorite gets the empty cell whatever
        // its type.
        if (favorite.isEmpty()) {
            return TYPE_EMPTY;
        }
        // Any type other than type_address, including an unknown one, is drawn as a stop.
        return favorite.getFavoriteType().equals("type_address") ? TYPE_ADDRESS : TYPE_STOP;
    }

    @Override
    public int getViewTypeCountExtra() {
        return 4; // stopCell, addressCell, separatorCell, and emptyCell
    }

    @Override
    public View getViewData(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; a fresh view is inflated on every call.
        View v;
        int type = getItemViewType(position);
        if (type == TYPE_SEPARATOR) {
            v = getLayoutInflater().inflate(R.layout.itineraire_location_header_cell, null);
            TextView separatorText = (TextView) v.findViewById(R.id.itineraire_location_header_cell_name);
            // With headers at positions 0 and 3, position 0 shows the stop text and position 3 the
            // address text.
            separatorText.setText(position == 0 ? getActivity().getString(R.string.separator_stop_text) : getActivity().getString(R.string.separator_address_text));
        } else if (type == TYPE_STOP) {
            v = getLayoutInflater().inflate(R.layout.stopslist_cell, null);
            Favorite item = (Favorite) getItem(position);
            TextView name = (TextView) v.findViewById(R.id.stoplist_cell_stopname);
            TextView dist = (TextView) v.findViewById(R.id.stoplist_cell_distance);
            LinesView lines = (LinesView) v.findViewById(R.id.stoplist_cell_lignes);
            // The distance field of the shared stop cell is hidden in this list.
            dist.setVisibility(View.GONE);
            // A favorite without a resolved stop gets a blank cell with empty text, no lines and
            // empty accessibility text.
            if (item.getStop() != null) {
                name.setText(item.getStop().getStopName());
                lines.update(item.getStop().getLines());
                v.setContentDescription(TalkBackHelper.getStopToText(getActivity(), item.getStop(), false));
            } else {
                name.setText("");
                lines.update(null);
                v.setContentDescription("");
            }
        } else {
            // favorite address
            v = getLayoutInflater().inflate(R.layout.favorites_addresslist_cell, null);
            Favorite item = (Favorite) getItem(position);
            TextView address = (TextView) v.findViewById(R.id.favorite_address_txt);
            TextView name = (TextView) v.findViewById(R.id.favorite_name_txt);
            TextView onlyAddress = (TextView) v.findViewById(R.id.favorite_just_address_txt);
            TextView go = (TextView) v.findViewById(R.id.favorite_go_txt);

            // Empty cells show only the address and hide the go label.
            if (type == TYPE_EMPTY) {
                // special cell for an empty favorite
                go.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
                onlyAddress.setVisibility(View.VISIBLE);
                onlyAddress.setText(item.getAddress());
            } else {
                // The go label appears only on real address favorites.
                go.setVisibility(View.VISIBLE);
                // If name == address, only a single line is displayed.
                if (item.getName().equals(item.getAddress())) {
                    name.setVisibility(View.GONE);
                    address.setVisibility(View.GONE);
                    onlyAddress.setVisibility(View.VISIBLE);
                    onlyAddress.setText(item.getName());
                } else {
                    name.setVisibility(View.VISIBLE);
                    address.setVisibility(View.VISIBLE);
                    onlyAddress.setVisibility(View.GONE);
                    name.setText(item.getName());
                    address.setText(item.getAddress());
                }
            }
        }
        return v;
    }

    /**
     * Returns null, so no empty-list message is supplied to the base adapter.
     */
    @Override
    public String getEmptyListMessage() {
        return null;
    }
}
