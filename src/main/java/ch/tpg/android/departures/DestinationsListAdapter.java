/*
 * Lists destinations and can show a checkbox on each row. Selection is kept in a boolean array
 * indexed by position. update replaces that array with an all-false one sized to the new count, so
 * any setChecked calls must come after update. Clicking a checkbox writes its state back through
 * setChecked, and getChecked gathers the selected destinations in position order.
 */
package ch.tpg.android.departures;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.lines.LineArrowView;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.templateactivities.UpdatableAdapter;

import java.util.ArrayList;

public class DestinationsListAdapter extends UpdatableAdapter<Destination> {

    /**
     * Parallel to the positions. It stays null until the first update, so isChecked and getChecked
     * need update to have run.
     */
    private boolean[] checked;
    private boolean checkable = false;

    public DestinationsListAdapter(Activity context, boolean checkable) {
        super(context);
        this.checkable = checkable;
    }

    public DestinationsListAdapter(Activity context) {
        this(context, false);
    }


    public void update(ArrayList<Destination> items) {
        super.update(items);
        // Created after the base update so its size matches the new count. Previous selections are
        // dropped.
        checked = new boolean[getCount()];
    }


    public void setChecked(Destination item, boolean check) {
        int position = getItemPosition(item);
        // A position of -1 means the item is not in the list, and the call is ignored.
        if (position != -1) {
            checked[position] = check;
        }
    }

    public void setChecked(ArrayList<Destination> checkedItems) {
        for (Destination item : checkedItems) {
            setChecked(item, true);
        }
    }

    public ArrayList<Destination> getChecked() {
        ArrayList<Destination> checkedItems = new ArrayList<Destination>();
        for (int i = 0; i < getCount(); i++) {
            if (isChecked(i)) {
                checkedItems.add(getItem(i));
            }
        }
        return checkedItems;
    }

    public boolean isChecked(int position) {
        return checked[position];
    }

    @Override
    public View getViewData(int position, View view, ViewGroup parent) {

        final Destination item = getItem(position);

        // A recycled row is reused as it is. Its fields are overwritten below.
        if (view == null)
            view = getLayoutInflater().inflate(R.layout.destination_list_item, null);

        LineView line = (LineView) view.findViewById(R.id.nextdepartures_cell_line);
        line.updateLine(item.getLigne());

        LineArrowView lineArrow = (LineArrowView) view.findViewById(R.id.nextdepartures_cell_line_arrow);
        lineArrow.updateLine(item.getLigne());

        ((TextView) view.findViewById(R.id.nextdepartures_cell_destination)).setText(item.getDestination());

        // checkbox for selecting or deselecting this destination
        if (checkable) {

            final CheckBox checkbox = (CheckBox) view.findViewById(R.id.nextdepartures_cell_check);
            // The listener is replaced on every bind, so a recycled checkbox writes to the
            // destination now shown rather than the one it was first built for.
            checkbox.setOnClickListener(null);
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(isChecked(position));

            checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the item captured for this bind, so the state is stored under that
                    // destination's current position.
                    setChecked(item, checkbox.isChecked());
                }
            });

        }

        return view;
    }

    @Override
    public String getEmptyListMessage() {
        // Fixed message shown when the list is empty.
        return "Aucune destination ce jour";
    }


}
