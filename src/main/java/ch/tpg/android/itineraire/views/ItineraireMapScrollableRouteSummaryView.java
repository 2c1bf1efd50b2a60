/*
 * Builds a vertical two-row summary of a voyage for the map screen: the departure of its first
 * segment, then the arrival of its last. The rows are added only by `update`, which runs only from
 * `create`, so an instance made with a constructor alone stays empty.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.data.Voyage;

public class ItineraireMapScrollableRouteSummaryView extends LinearLayout {

	public static ItineraireMapScrollableRouteSummaryView create(final Context context, Voyage voyage) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ItineraireMapScrollableRouteSummaryView v = (ItineraireMapScrollableRouteSummaryView)inflater.inflate(R.layout.itineraire_map_scrollable_route_summary, null);
		v.setOrientation(ItineraireMapScrollableRouteSummaryView.VERTICAL);
		v.update(voyage);
		return v;
	}
	
	public ItineraireMapScrollableRouteSummaryView(Context context) {
		super(context);
	}

	public ItineraireMapScrollableRouteSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Private
	private void update(Voyage voyage) {
		// A null arrival with a departure segment produces a start row, and a segment arrival with
		// a null departure produces an end row. Both rows pass `forVoyage` as true.
		addView(ItineraireRouteTrajetCompactLocation.create(getContext(), null,  voyage.getFirstTrajet(), true));
		addView(ItineraireRouteTrajetCompactLocation.create(getContext(), voyage.getLastTrajet(), null, true));
	}
}
