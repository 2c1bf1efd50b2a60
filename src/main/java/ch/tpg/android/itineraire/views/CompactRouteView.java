/*
 * Builds one tappable summary row for a whole voyage. `create` inflates the layout and calls
 * `initXml`, which binds the child views; `setVoyage` must run after that, because it writes into
 * those fields. `setVoyage` fills in the times, the duration and the disruption icon, adds one
 * line icon per non-walking segment, and sets a spoken summary for the whole row. The individual
 * children are passed to `TalkBackHelper.preventDefault`, so accessibility relies on the
 * description set on the row itself.
 */
package ch.tpg.android.itineraire.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.ItineraireRoutesActivity;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.Voyage;
import ch.tpg.android.utils.TalkBackHelper;

import java.util.ArrayList;

public class CompactRouteView extends RelativeLayout {
	
	private View 					itineraireCompactRouteHeader;
	private TextView 				itineraireCompactRouteLabelDepartureDate;
	private TextView 				itineraireCompactRouteLabelDepartureTime;
	private TextView 				itineraireCompactRouteLabelTimeDash;
	private TextView 				itineraireCompactRouteLabelTimeArrival;
	private TextView 				itineraireCompactRouteLabelDuration;
	private TextView 				itineraireCompactRouteLabelDurationValue;
	private LinearLayout 			itineraireCompactRouteContainerDuration;
	private LinearLayout 			itineraireCompactRouteLineImagesContainer;
	private ImageView 				itineraireCompactRouteButtonDetails;
	private ImageView 				itinerairePerturbationIcon;
	
	/**
	 * Inflates with a null parent, so the root's XML layout params only take effect once the
	 * caller adds the view to a parent. The cast requires the layout's root element to be a
	 * `CompactRouteView`.
	 */
	public static CompactRouteView create(final Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final CompactRouteView v = (CompactRouteView)inflater.inflate(R.layout.itineraire_compact_route, null);
		v.initXml();
		return v;
	}
	
	/**
	 * Looks up each child by id inside this inflated row, so it has to be called on an inflated
	 * instance. The three constructors alone leave every field null.
	 */
	@SuppressLint("NewApi")
	public void initXml() {
		itineraireCompactRouteHeader 				=	(View)						findViewById(R.id.itineraire_compact_route_header);
		itineraireCompactRouteLabelDepartureTime 	=	(TextView)					findViewById(R.id.itineraire_compact_route_label_departure_time);
		itineraireCompactRouteLabelTimeDash 		=	(TextView)					findViewById(R.id.itineraire_compact_route_label_time_dash);
		itineraireCompactRouteLabelTimeArrival 		=	(TextView)					findViewById(R.id.itineraire_compact_route_label_time_arrival);
		itineraireCompactRouteContainerDuration 	=	(LinearLayout)				findViewById(R.id.itineraire_compact_route_container_duration);
		itineraireCompactRouteLabelDurationValue 	=	(TextView)					findViewById(R.id.itineraire_compact_route_label_duration_value);
		itineraireCompactRouteLineImagesContainer 	=	(LinearLayout)				findViewById(R.id.itineraire_compact_route_line_images_container);
		itineraireCompactRouteButtonDetails 		=	(ImageView)					findViewById(R.id.itineraire_compact_route_button_details);
		itinerairePerturbationIcon					=   (ImageView)					findViewById(R.id.itineraire_perturbation_icon);
		
		
		// The disruption icon is not in this list; every other bound child is handed to the
		// helper.
		TalkBackHelper.preventDefault(itineraireCompactRouteHeader);
		TalkBackHelper.preventDefault(itineraireCompactRouteLabelDepartureTime);
		TalkBackHelper.preventDefault(itineraireCompactRouteLabelTimeDash);
		TalkBackHelper.preventDefault(itineraireCompactRouteLabelTimeArrival);
		TalkBackHelper.preventDefault(itineraireCompactRouteContainerDuration);
		TalkBackHelper.preventDefault(itineraireCompactRouteLabelDurationValue);
		TalkBackHelper.preventDefault(itineraireCompactRouteLineImagesContainer);
		TalkBackHelper.preventDefault(itineraireCompactRouteButtonDetails);

	}
	
	public CompactRouteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CompactRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompactRouteView(Context context) {
		super(context);
	}

	/**
	 * Shows the row with the selected background and fully opaque, whatever alpha it had before.
	 * Only the times, the duration, the icon visibility, the details listener, the line icons and
	 * the description come from `voyage`.
	 */
	public void setVoyage(final Context activity, final Voyage voyage, float transparency, int marginTop, int marginBottom) {
		setBackgroundResource(R.drawable.itineraire_compact_route_background_selected);
		setTransparency(1);
		
		itineraireCompactRouteLabelDepartureTime.setText(voyage.getDepartureTime());
		itineraireCompactRouteLabelTimeArrival.setText(voyage.getArrivalTime());
		itineraireCompactRouteLabelDurationValue.setText(voyage.getDuration());

        // `INVISIBLE` rather than `GONE` keeps the icon's space, so rows with and without
        // disruptions keep the same layout.
        itinerairePerturbationIcon.setVisibility(voyage.hasPertubations()?View.VISIBLE:View.INVISIBLE);
		
		// The details button only gets a listener when the context is an
		// `ItineraireRoutesActivity`; in any other context this method leaves it without one.
		if(activity instanceof ItineraireRoutesActivity) {
			itineraireCompactRouteButtonDetails.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ItineraireRoutesActivity)activity).showRouteDetails(voyage);
				}
			});
		}
		
		// Icons are appended without clearing the container, so each further call on the same row
		// adds to the icons already there. A null or empty list adds nothing.
		ArrayList<Trajet> trajets = voyage.getTrajets();
		if(trajets != null && !trajets.isEmpty()) {
			for(Trajet trajet : trajets) {
				// Walking segments get no icon. For example, walk, bus, walk, tram gives two
				// icons, bus then tram.
				if(!trajet.isPieton()) {
					itineraireCompactRouteLineImagesContainer.addView(trajet.getIconView(getContext(), true));
				}
			}
		}
		
		// This single description is what accessibility reads for the row, since the children were
		// excluded in `initXml`.
		setContentDescription(TalkBackHelper.getItineraireRouteSummaryToText(activity, voyage, true, false));
	}
	
	/**
	 * `setAlpha` only exists from API 11, hence the lint suppression on this wrapper.
	 */
	@SuppressLint("NewApi")
	private void setTransparency(float transparency) {
		setAlpha(transparency);
	}
}
