/*
 * Builds a vertical map panel for one segment: a start row, a fixed-height details view of the
 * segment, then an end row. Everything is added in `update`, which only `create` calls, so the
 * children always appear in that order.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.google.TrajetGoogle;
import ch.tpg.android.itineraire.views.google.ItineraireRouteGoogleDetailsTrajet;

public class ItineraireMapScrollableRouteView extends LinearLayout {

	public static ItineraireMapScrollableRouteView create(final Context context, Trajet trajet) {
		LayoutInflater inflater 					= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ItineraireMapScrollableRouteView v 	= (ItineraireMapScrollableRouteView)inflater.inflate(R.layout.itineraire_map_scrollable_route, null);
		v.setOrientation(ItineraireMapScrollableRouteView.VERTICAL);
		v.update(trajet);
		return v;
	}
	
	public ItineraireMapScrollableRouteView(Context context) {
		super(context);
	}

	public ItineraireMapScrollableRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Private
	private void update(Trajet trajet) {
		addView(ItineraireRouteTrajetCompactLocation.create(getContext(), null,  trajet));
		
		// The cast requires `trajet` to be a `TrajetGoogle`; any other `Trajet` throws a
		// `ClassCastException` here.
		ItineraireRouteGoogleDetailsTrajet trajetDetails 	= ItineraireRouteGoogleDetailsTrajet.create(getContext(),(TrajetGoogle)trajet ,true);
		addView(trajetDetails);
		// The params are read after `addView`, so they are whatever the container assigned. The
		// height is set to 60 dp converted to pixels; for example, density 2.0 gives
		// `Math.round(120f)` = 120 px.
		LinearLayout.LayoutParams params 					= (LinearLayout.LayoutParams) trajetDetails.getLayoutParams();
		if(params != null) {
			params.height = Math.round(60f*MainActivity.getDensity(getContext()));
		}
		
		addView(ItineraireRouteTrajetCompactLocation.create(getContext(), trajet,  null));
	}
}
