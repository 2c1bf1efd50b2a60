/*
 * Binds each ThermometerStop of a journey to a list cell, showing either the minutes left or clock
 * times, the stop's lines, and a thermometer graphic piece chosen from the row's place in the
 * list. getViewData reads the two hhmm flags set by the setters. It uses the positional helpers,
 * which all derive from each item's isBeforeDeparture, to pick the top, departure, centre or
 * bottom piece. Greyed-out stops get a grey background, grey text, no lines and no time.
 * getDepartureIndex gives the first row at or after the departure.
 */
package ch.tpg.android.thermometer;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.TalkBackHelper;

public class ThermometerListAdapter extends UpdatableAdapter<ThermometerStop> {

    /**
     * When true, rows show clock times instead of minutes left; setHhmmDisplay refreshes the list
     * whenever it changes.
     */
    private boolean hhmmDisplay = false;
    /**
     * Read only while hhmmDisplay is true: then every row but the last shows the arrival time, a
     * blank line, then the departure time.
     */
    private boolean hhmmDisplayBoth = false;

    public ThermometerListAdapter(Activity activity) {
        super(activity);
    }

    public void setHhmmDisplay(boolean bool) {
        hhmmDisplay = bool;
        notifyDataSetChanged();
    }

    /**
     * Unlike setHhmmDisplay, this does not call notifyDataSetChanged, so rows already on screen
     * keep their old text until they are bound again.
     */
    public void setHhmmDisplayBoth(boolean bool) {
        hhmmDisplayBoth = bool;
    }

    @Override
    public View getViewData(int position, View convertView, ViewGroup parent) {
        ThermometerStop itemData = getItem(position);

        // Recycled cells are reused as they are, so each branch below must set the visibility and
        // text of every view it touches, or values from an earlier row would remain.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.thermometer_cell, null);
        }

        TextView duration = (TextView) convertView.findViewById(R.id.thermometer_cell_duration);
        ImageView durationImage = (ImageView) convertView.findViewById(R.id.thermometer_cell_duration_image);
        ThermometerImageView td = (ThermometerImageView) convertView.findViewById(R.id.thermometer_cell_image_view);
        TextView stopname = (TextView) convertView.findViewById(R.id.thermometer_cell_stopname);
        LinesView lignes = (LinesView) convertView.findViewById(R.id.thermometer_cell_lignes);

        // Starts black and is switched to grey in the greyed-out branch; it is applied to both the
        // time and the stop name near the end.
        int text_color = getActivity().getResources().getColor(R.color.text_black);

        if (!itemData.shouldShowGreyout()) {
            if (itemData.isDeviated()) {
                durationImage.setVisibility(View.VISIBLE);
                durationImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_more));

                duration.setVisibility(View.GONE);
                duration.setText("");
            } else {
                // A remaining time of "00" is shown as the "now" icon instead of a number.
                if (itemData.getArrivalDuration().equals("00")) {
                    durationImage.setVisibility(View.VISIBLE);
                    durationImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.now));

                    duration.setVisibility(View.GONE);
                    duration.setText("");
                } else {
                    durationImage.setVisibility(View.GONE);

                    duration.setVisibility(View.VISIBLE);

                    // A tilde marks times the stop flags as unreliable; an unreliable five minutes
                    // shows as "~5'".
                    String leftTilde = itemData.isReliableTime() ? "" : "~";
                    if (hhmmDisplay) {
                        // In both-times mode the last row still shows only its departure time.
                        if (hhmmDisplayBoth && !isLast(position)) {
                            duration.setText(leftTilde + itemData.getHeureArrivee() + "\n\n" + leftTilde + itemData.getHeureDepart());
                        } else {
                            duration.setText(leftTilde + itemData.getHeureDepart());
                        }
                    } else {
                        duration.setText(leftTilde + itemData.getArrivalDuration() + "'");
                    }
                }
            }

            // The lines of the stop found by ContentManager take priority; the item's own lines
            // are used only when no stop with that ID is found.
            Stop refStop = ContentManager.getStop(itemData.getStopID());
            lignes.update(refStop != null ? refStop.getLines() : itemData.getLines());

            convertView.setBackgroundResource(android.R.color.white);
        } else {
            durationImage.setVisibility(View.GONE);
            duration.setVisibility(View.INVISIBLE);
            duration.setText("");
            text_color = getActivity().getResources().getColor(R.color.text_grey);
            // Passing null clears any lines left on a recycled cell.
            lignes.update(null);

            convertView.setBackgroundResource(R.color.tpg_grey1);
        }

        // The second argument tells the graphic whether this row lies before the departure.
        td.updatePosition(getThermometerImagePosition(position), isBeforeDeparture(position));

        // The typeface is set in both cases so a recycled cell does not keep bold from a departure
        // row.
        if (itemData.isDeparture()) {
            stopname.setTypeface(null, Typeface.BOLD);
        } else {
            stopname.setTypeface(null, Typeface.NORMAL);
        }
        stopname.setText(itemData.getStopName());

        duration.setTextColor(text_color);
        stopname.setTextColor(text_color);

        // TalkBack text is built from the same item and the same hhmm flag as the visible text.
        convertView.setContentDescription(TalkBackHelper.getThermometerStopToText(getActivity(), itemData, hhmmDisplay));
        return convertView;
    }

    // 0 = top, 1 = departure, 2 = center, 3 = bottom
    private int getThermometerImagePosition(int position) {
        // Top and bottom win over departure: with 5 rows, row 0 gives 0 and row 4 gives 3 even if
        // either is the departure; a departure at row 2 gives 1, and rows 1 and 3 give 2.
        if (position == 0) {
            return 0;
        } else if (position + 1 == getCount()) {
            return 3;
        } else if (isDeparture(position)) {
            return 1;
        }
        return 2;
    }

    /**
     * Delegates to the item, so it is true for stops that are neither the departure nor after it.
     */
    private boolean isBeforeDeparture(int position) {
        return getItem(position).isBeforeDeparture();
    }

    private boolean isDeparture(int position) {
        // Row 0 is the departure whenever it is not before departure; a later row is the departure
        // only where a before row is followed by a not-before row. With before flags true, true,
        // false, false, only row 2 qualifies.
        if (position == 0) {
            return !isBeforeDeparture(position);
        } else {
            return isBeforeDeparture(position - 1) && !isBeforeDeparture(position);
        }
    }

    private boolean isLast(int position) {
        return position == getCount() - 1;
    }

    public int getDepartureIndex() {
        // i is declared outside the loop so that its value after the break, or after running off
        // the end, is the result.
        int i;
        for (i = 0; i < getCount(); i++) {
            if (!isBeforeDeparture(i)) {
                break;
            }
        }
        // When no row is at or past the departure, including an empty list, the index falls back
        // to 0: before flags true, true, false give 2, while true, true give 0.
        if (i == getCount()) {
            i = 0;
        }
        return i;
    }

    @Override
    public String getEmptyListMessage() {
        // No message text is supplied for an empty list.
        return "";
    }
}
