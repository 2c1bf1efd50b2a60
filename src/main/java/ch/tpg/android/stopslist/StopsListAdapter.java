/*
 * Binds stops to list rows showing the name, an optional distance and the lines serving the stop.
 * It also supplies ContentManager's section table so the list can fast-scroll by section. The
 * showDistance flag controls the distance label and is also passed to the TalkBack text, while
 * favorite only changes the empty-list message. Search matches on the stop name.
 */
package ch.tpg.android.stopslist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.templateactivities.SearchableAdapter;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.utils.Tools;

/**
 * Adapter with the list of stops
 *
 *
 */
public class StopsListAdapter extends SearchableAdapter<Stop> implements SectionIndexer {

    /**
     * When true, a row shows a distance label if its stop has a non-empty distance.
     */
    private boolean showDistance = false;
    /**
     * Only selects which empty-list message is returned.
     */
    private boolean favorite = false;

    public StopsListAdapter(Activity activity, boolean showDistance) {
        super(activity);
        this.showDistance = showDistance;
    }

    public StopsListAdapter(Activity activity, boolean showDistance, boolean favorite) {
        super(activity);
        this.showDistance = showDistance;
        this.favorite = favorite;
    }

    public StopsListAdapter(Activity activity) {
        this(activity, false, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getViewData(int position, View convertView, ViewGroup parent) {
        Stop stop = getItem(position);
        if (convertView == null) {
            LayoutInflater vi = getLayoutInflater();
            convertView = vi.inflate(R.layout.stopslist_cell, null);
        }

        TextView textStop = (TextView) convertView.findViewById(R.id.stoplist_cell_stopname);
        textStop.setText(stop.getStopName());

        TextView textDistance = (TextView) convertView.findViewById(R.id.stoplist_cell_distance);

        // The null check must come before equals("") to avoid a NullPointerException; null and
        // empty strings both hide the label.
        if (showDistance && stop.getDistance() != null && !stop.getDistance().equals("")) {
            textDistance.setVisibility(View.VISIBLE);
            String distance = Tools.getFriendlyDistanceText(stop.getDistance());
            textDistance.setText(distance);
        } else {
            // Rows are recycled, so the label is hidden explicitly; a reused row that showed a
            // distance would otherwise keep it.
            textDistance.setVisibility(View.GONE);
        }

        LineTransporter[] lignes = stop.getLines();

        LinesView lv = (LinesView) convertView.findViewById(R.id.stoplist_cell_lignes);

        // Updated on every bind for the same reason, so a recycled row never shows another stop's
        // lines.
        lv.update(lignes);

        convertView.setContentDescription(TalkBackHelper.getStopToText(getActivity(), stop, showDistance));

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section positions come from ContentManager, not from the rows held by this adapter.
        return ContentManager.getListIndexPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return ContentManager.getCategoryForListIndexPosition(position);
    }

    @Override
    public Object[] getSections() {
        return ContentManager.STOPLIST_SECTIONS;
    }

    @Override
    public String getSearchValue(Stop t) {
        if (t == null) {
            return null;
        }
        return t.getStopName();
    }

    @Override
    public String getEmptyListMessage() {
        if (favorite) {
            return getContext().getResources().getString(R.string.favorites_empty_info);
        } else {
            return getContext().getResources().getString(R.string.no_stops_found);
        }
    }

}
