/*
 * Lists departures and can insert one extra banner row that shows the estimated arrival time of a
 * selected departure. update looks for the departure whose horaireRef matches the one given to the
 * constructor, and records its position and duration. If there is no match, it places the banner
 * just after the last departure that is now sooner than the duration stored earlier. getCount adds
 * one row for the banner, and getItem shifts later positions down by one and returns null at the
 * banner position. getItemViewTypeExtra maps that null to the banner type, and getViewData builds
 * either the banner or a departure row. The three banner fields are set in update before
 * super.update runs, and the other methods read them.
 */
package ch.tpg.android.departures;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.lines.LineArrowView;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;

import java.util.List;

public class DeparturesListAdapter extends UpdatableAdapter<Departure> {

    /**
     * Adapter position of the banner row, or -1 when there is none.
     */
    private int estimatedArrivalIndex = -1;
    private boolean shouldShowEstimatedArrival;
    /**
     * Duration of the selected departure, kept across update calls. On the first call it is null,
     * so the loop cannot find a missed departure yet.
     */
    private String estimatedArrivalDuration = null;
    /**
     * Schedule reference that identifies the selected departure among the items passed to update.
     */
    private String horaireRef;
    /**
     * The two view type values, which match the count of 2 returned by getViewTypeCountExtra.
     */
    private final static int VIEW_TYPE_ARRET = 0;
    private final static int VIEW_TYPE_ESTIMATED_ARRIVAL = 1;

    public DeparturesListAdapter(Activity activity, boolean shouldShowEstimatedArrival, String horaireRef) {
        super(activity);
        this.shouldShowEstimatedArrival = shouldShowEstimatedArrival;
        this.horaireRef = horaireRef;
    }

    @Override
    public void update(List<Departure> items) {
        // Banner placement runs only for a non-null list while the banner is still enabled and a
        // reference was given.
        if (items != null && shouldShowEstimatedArrival && horaireRef != null) {

            // on verifie si on a un item deja passé
            estimatedArrivalIndex = -1;
            // Index of the last departure whose duration is below the stored duration, meaning its
            // time has moved ahead of the selected one.
            int lastMissedDepartureIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                Departure departure = items.get(i);
                String currentDuration = departure.getArrivalDuration();
                // Comparison is skipped when either value is empty or is one of the known text
                // markers. Any other non-numeric text is caught below.
                if(estimatedArrivalDuration!=null && estimatedArrivalDuration.length()>0
                        && currentDuration!=null && currentDuration.length()>0
                        && !currentDuration.equals("no more") && !currentDuration.equals(">1h")){

                    try{
                        int currentDurationInt = Integer.parseInt(currentDuration);
                        int estimatedArrivalDurationInt = Integer.parseInt(estimatedArrivalDuration);
                        // Example: with a stored value of "5", an item at "3" at index 2 sets the
                        // index to 2. Later smaller items overwrite it, so the last one wins.
                        if(currentDurationInt < estimatedArrivalDurationInt) {
                            lastMissedDepartureIndex = i;
                        }
                    }catch (NumberFormatException nfe){
                        // the duration is not convertible in an int (like "> 1h" duration)
                    }

                }

                // If several items match, the last one wins. Because the duration is replaced
                // here, items after the match are compared against the new value.
                if (horaireRef.equals(departure.getHoraireRef())) {
                    Logger.info("--- SELECTED HORAIRE REF FOUND: " + horaireRef);
                    estimatedArrivalIndex = i;
                    estimatedArrivalDuration = currentDuration;

                    Logger.info("ARRIVAL TIME WS: " + estimatedArrivalDuration);
                }
            }

            // selected course not found: place the banner after the last missed departure
            if(estimatedArrivalIndex < 0 && lastMissedDepartureIndex >= 0){
                Logger.info("SELECTED_COURSE_INDEX will be set to after last missed!");
                // Pre-increment puts the banner right after the missed departure. Example: a last
                // missed index of 2 gives banner position 3.
                estimatedArrivalIndex = ++lastMissedDepartureIndex;
            }

            Logger.info("NEW SELECTED_COURSE_INDEX: " + estimatedArrivalIndex);
            // This class never sets the flag back to true, so after it is cleared, later updates
            // show no banner.
            if (estimatedArrivalIndex < 0) {
                Logger.info("ESTIMATED ARRIVAL BANNER DISABLED: " + estimatedArrivalIndex);
                shouldShowEstimatedArrival = false;
            }
        } else {
            // Covers a null list, a disabled banner or a missing reference.
            estimatedArrivalIndex = -1;
        }

        // Without any known duration there is nothing to display, whichever branch ran.
        if(estimatedArrivalDuration==null) {
            // pas de next! et voila
            estimatedArrivalIndex = -1;
            shouldShowEstimatedArrival = false;
        }

        // The index and flag are settled before the base update runs, because getCount and getItem
        // read them.
        super.update(items);
    }

    public int getEstimatedArrivalIndex() {
        return estimatedArrivalIndex;
    }

    /**
     * A new layout is inflated on every call, so the banner row is never recycled. "0" or "00"
     * gives the "now" text, a value containing "h" gives a fixed ">1h" label, and other values
     * become minutes. For example, "7" becomes the label plus "7'". The content description gets a
     * spoken form of the same value.
     */
    private View buildEstimatedArrivalView() {

        Logger.debug("estimatedArrivalDuration : " + estimatedArrivalDuration);


        View estimatedArrivalView = getLayoutInflater().inflate(R.layout.departure_list_item_estimatedarrival, null, true);

        // Without a duration the layout is returned with its text left unset.
        if (estimatedArrivalDuration == null) {
            return estimatedArrivalView;
        }

        TextView durationTextView = (TextView) estimatedArrivalView.findViewById(R.id.nextdepartures_estimatedarrival_text);
        String finalString;
        String finalStringForVoiceOver = "";
        if (estimatedArrivalDuration.equals("0") || estimatedArrivalDuration.equals("00")) {
            finalString = finalStringForVoiceOver = getActivity().getResources().getString(R.string.KEY_ESTIMATED_ARRIVAL_NOW);
        } else if (estimatedArrivalDuration.contains("h")) {
            // duration of one hour or more
            finalString = getActivity().getResources().getString(R.string.KEY_ESTIMATED_ARRIVAL) + " " + ">1h";
            finalStringForVoiceOver = getActivity().getResources().getString(R.string.KEY_ESTIMATED_ARRIVAL) + " " + getActivity().getResources().getString(R.string.KEY_VOICEOVER_MORE_THAN_AN_HOUR);
        } else {
            String estimatedArrivalString = getActivity().getResources().getString(R.string.KEY_ESTIMATED_ARRIVAL);
            finalString = estimatedArrivalString + " " + estimatedArrivalDuration + "'";
            finalStringForVoiceOver = estimatedArrivalString + " " + TalkBackHelper.getMinutesToSpeech(getContext(), estimatedArrivalDuration);
        }

        durationTextView.setText(finalString);
        Logger.debug(finalString);
        estimatedArrivalView.setContentDescription(finalStringForVoiceOver);

        return estimatedArrivalView;
    }

    @Override
    public View getViewData(int position, View view, ViewGroup parent) {
        // Null here means the banner position, so it is checked before any field of the item is
        // read.
        Departure item = getItem(position);
        if (getItemViewType(item) == VIEW_TYPE_ESTIMATED_ARRIVAL) {
            return buildEstimatedArrivalView();
        } else {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.departure_list_item, null, true);

            LineView line = (LineView) view.findViewById(R.id.nextdepartures_cell_line);
            if (line == null) {
                // the recycled view has no LineView: inflate a fresh item view
                view = getLayoutInflater().inflate(R.layout.departure_list_item, null, true);
                line = (LineView) view.findViewById(R.id.nextdepartures_cell_line);
            }



            line.updateLine(item.getLine());

            LineArrowView lineArrow = (LineArrowView) view.findViewById(R.id.nextdepartures_cell_line_arrow);
            lineArrow.updateLine(item.getLine());

            ((TextView) view.findViewById(R.id.nextdepartures_cell_destination)).setText(item.getDestination());

            TextView prochain_depart = (TextView) view.findViewById(R.id.nextdepartures_cell_duration);
            ImageView prochain_depart_image = (ImageView) view.findViewById(R.id.nextdepartures_cell_duration_image);

            // A missing, "no more" or empty duration, or a departure deviated at this stop, shows
            // the no-more icon instead of text.
            if (item.getArrivalDuration() == null || item.getArrivalDuration().equals("no more") || item.getArrivalDuration().equals("") || item.isDeviatedForCurrentStop()) {
                prochain_depart.setVisibility(View.GONE);
                prochain_depart_image.setVisibility(View.VISIBLE);
                prochain_depart_image.setImageResource(R.drawable.no_more);
            } else if (item.getArrivalDuration().equals("0") || item.getArrivalDuration().equals("00")) {
                prochain_depart.setVisibility(View.GONE);
                prochain_depart_image.setVisibility(View.VISIBLE);
                prochain_depart_image.setImageResource(R.drawable.now);
            } else {
                prochain_depart_image.setVisibility(View.GONE);
                prochain_depart.setVisibility(View.VISIBLE);
                String prochain_depart_string;
                // Values with "h" are shown as they are. Other values get a minute mark and, for
                // unreliable departures, a leading "~". For example, "4" unreliable becomes "~4'".
                if (item.getArrivalDuration().contains("h")) {
                    prochain_depart_string = item.getArrivalDuration();
                } else {
                    prochain_depart_string = (item.isUnreliable() ? "~" : "") + item.getArrivalDuration() + "'";
                }
                prochain_depart.setText(prochain_depart_string);
            }

            ImageView pmr = (ImageView) view.findViewById(R.id.nextdepartures_cell_pmr_image);

            // The accessibility icon needs both the departure flag and the user setting. INVISIBLE
            // keeps its space so rows stay aligned.
            if (item.isPMR() && Parameters.isPmrOn(getActivity())) {
                pmr.setVisibility(View.VISIBLE);
            } else {
                pmr.setVisibility(View.INVISIBLE);
            }

            ImageView perturbation = (ImageView) view.findViewById(R.id.nextdepartures_cell_perturbation_image);
            if (item.isPerturbated() || item.isDeviationsOnLine() || item.isDeviatedForCurrentStop()) {
                perturbation.setVisibility(View.VISIBLE);
            } else {
                perturbation.setVisibility(View.GONE);
            }

            // Spoken description of the whole row for TalkBack.
            view.setContentDescription(TalkBackHelper.getDepartureToText(getActivity(), item));

            return view;
        }
    }

    @Override
    public int getCount() {
        // One extra row for the banner.
        if (shouldShowEstimatedArrival) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public Departure getItem(int position) {
        // Example: with the banner at 2 and 5 departures there are 6 positions. Positions 0 and 1
        // map to departures 0 and 1, position 2 is null, and positions 3 to 5 map to departures 2
        // to 4.
        if (shouldShowEstimatedArrival) {
            if (position == estimatedArrivalIndex) {
                return null;
            } else if (position < estimatedArrivalIndex) {
                return super.getItem(position);
            } else {
                return super.getItem(position - 1);
            }
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public String getEmptyListMessage() {
        return getContext().getString(R.string.KEY_DEPARTURES_NO_MORE);
    }

    @Override
    public int getItemViewTypeExtra(Departure item) {
        // A null item can only be the banner row produced by getItem.
        return item == null ? VIEW_TYPE_ESTIMATED_ARRIVAL : VIEW_TYPE_ARRET;
    }

    @Override
    public int getViewTypeCountExtra() {
        return 2;
    }
}
