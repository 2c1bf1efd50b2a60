/*
 * Draws one row of a route: a time, a place name and a section graphic for a start, an end or a
 * transfer point. `setTrajets` stores the arriving and departing segments. When one or both are
 * missing it keeps the non-null one in `trajetSingle`, then calls `update`. `update` derives the
 * time, the place, the colors, the weight and the spoken description from those three fields. On
 * API 16 and above, `update` runs again after the first global layout. The four-argument `create`
 * sets `forVoyage` only after the first `update`, so the flag first takes effect in that later
 * layout pass.
 */
package ch.tpg.android.itineraire.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;

public class ItineraireRouteTrajetCompactLocation extends LinearLayout {
	
	/**
	 * Height handed to the section view on every `update`.
	 */
	private static final int HEIGHT 				= 20;
	
	public static final int TRAJET_POSITION_START	= 0;
	public static final int TRAJET_POSITION_INTERMEDIATE = 1;
	public static final int TRAJET_POSITION_END 	= 2;
	
	private TextView itineraireRouteTrajetLocationTime;
	private ItineraireTrajetSectionView itineraireRouteTrajetLocationSectionView;
	private TextView itineraireRouteTrajetLocationName;
	private Trajet trajetArrival;
	private Trajet trajetDeparture;
	/**
	 * Null when both segments are given, and also when neither is given. It is only written in
	 * `setTrajets`, which only `create` calls.
	 */
	private Trajet trajetSingle;
    private boolean forVoyage=false;
	
	public ItineraireRouteTrajetCompactLocation(Context context) {
		super(context);
	}

	public ItineraireRouteTrajetCompactLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static ItineraireRouteTrajetCompactLocation create(final Context context, Trajet trajetArrival, Trajet trajetDeparture) {
		LayoutInflater inflater 							= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ItineraireRouteTrajetCompactLocation v 	= (ItineraireRouteTrajetCompactLocation)inflater.inflate(R.layout.itineraire_route_trajet_compact_location, null);
		v.setOrientation(ItineraireRouteTrajetCompactLocation.HORIZONTAL);
		v.initXml();
        v.setTrajets(trajetArrival, trajetDeparture);
		return v;
	}


    public static ItineraireRouteTrajetCompactLocation create(final Context context, Trajet trajetArrival, Trajet trajetDeparture,boolean forVoyage) {
        final ItineraireRouteTrajetCompactLocation v = create(context,trajetArrival,trajetDeparture);
        v.forVoyage=forVoyage;
        return v;
    }

	@SuppressLint("NewApi")
	public void initXml() {
		itineraireRouteTrajetLocationTime 				=   (TextView) 						findViewById(R.id.itineraire_route_trajet_location_time);
		itineraireRouteTrajetLocationSectionView 		=   (ItineraireTrajetSectionView) 	findViewById(R.id.itineraire_route_trajet_location_section_view);
		itineraireRouteTrajetLocationName 				=   (TextView) 						findViewById(R.id.itineraire_route_trajet_location_name);

		TalkBackHelper.preventDefault(itineraireRouteTrajetLocationTime);
		TalkBackHelper.preventDefault(itineraireRouteTrajetLocationSectionView);
		TalkBackHelper.preventDefault(itineraireRouteTrajetLocationName);
		
		// The listener removes itself before calling `update`, so it fires once per row.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final ViewTreeObserver obs = getViewTreeObserver();
			if(obs.isAlive()) {
				obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						update();
					}
				});
			}
		}
	}
	// Private
    private void setTrajets(Trajet trajetArrival, Trajet trajetDeparture) {
    	this.trajetArrival 		= trajetArrival;
    	this.trajetDeparture 	= trajetDeparture;
    	
    	// For example, `(null, first)` makes `first` the single departure, `(last, null)` makes
    	// `last` the single arrival, and `(a, b)` leaves `trajetSingle` null as a transfer.
    	if(trajetArrival == null || trajetDeparture == null) {
    		trajetSingle = (trajetArrival != null)?trajetArrival:trajetDeparture;
    	}
    	
    	update();
    }
    
    private void update() {
    	int trajetPosition 			= -1;
    	boolean isDeparture 		= false;   	
    	StringBuilder contentDesc 	= new StringBuilder();    	
    	boolean isImportant 		= false;
    	LineColor trajet1 			= null;
    	LineColor trajet2 			= null;
    	LineColor middleColor 		= null;
    	if(trajetSingle != null) {
			Logger.debug("TrajetLocation: "+trajetSingle.JSONSerialize().toString());
    		// A single arrival shows when that segment arrives and where it ends, colored as the
    		// arriving line on the first side.
    		if(trajetSingle == trajetArrival) {
	    		itineraireRouteTrajetLocationTime.setText(ItineraireTools.getTimeStringSecondsRounded(trajetSingle.getHeureArrivee()));
	    		itineraireRouteTrajetLocationName.setText(trajetSingle.getEndLocation());
	    		
	    		trajetPosition = ItineraireTrajetSectionView.ITINERAIRE_TRAJECT_SECTION_END;
	    		trajet1 = trajetArrival.getColor();
	    	}
	    	else {
	    		// A single departure shows when the segment leaves and where it starts, with its
	    		// color on the second side.
	    		itineraireRouteTrajetLocationTime.setText(ItineraireTools.getTimeStringSecondsRounded(trajetSingle.getHeureDepart()));
	    		itineraireRouteTrajetLocationName.setText(trajetSingle.getStartLocation());
	    		isDeparture = true;
	    		trajetPosition = ItineraireRouteTrajetCompactLocation.TRAJET_POSITION_START;
	    		trajet2 = trajetDeparture.getColor();
	    	}
    		
    		// A lone arrival row is never bold: trajetDeparture is null there, and the section end
    		// is also excluded below.
    		isImportant = trajetDeparture != null && !trajetDeparture.isPieton();
    	}
    	else if(trajetArrival == null && trajetDeparture == null) {
    		// With no segments the time is hidden, the name keeps the text it already had, the
    		// position stays -1 and all colors stay null.
    		itineraireRouteTrajetLocationTime.setVisibility(INVISIBLE);
    	}
    	else {
    		itineraireRouteTrajetLocationTime.setVisibility(VISIBLE);
    		// At a transfer, if the arriving segment was walked, the row shows the next segment's
    		// departure time and start. Otherwise it shows when and where the arriving segment
    		// ends. For example, walk then bus shows the bus departure, and bus then walk shows
    		// the bus arrival.
    		isDeparture 	= trajetArrival.isPieton();
    		String time 	= isDeparture ? trajetDeparture.getHeureDepart() : trajetArrival.getHeureArrivee();
    		itineraireRouteTrajetLocationTime.setText(ItineraireTools.getTimeStringSecondsRounded(time));
    		String location = isDeparture ? trajetDeparture.getStartLocation() : trajetArrival.getEndLocation(); 
    		// An empty or null departure start falls back to the arriving segment's end location.
    		if(location == null || location.length() == 0) {
    			location = trajetArrival.getEndLocation();
    		}
    		itineraireRouteTrajetLocationName.setText(location);
    		trajetPosition 		= ItineraireRouteTrajetCompactLocation.TRAJET_POSITION_END;
    		trajet1 			= trajetArrival.getColor();
    		trajet2 			= trajetDeparture.getColor();
    		// The middle takes the color of the side that is not walked when arriving on foot;
    		// otherwise it takes the arriving line's color.
    		middleColor 		= trajetArrival.isPieton() ? trajet2 : trajet1;
    		// A transfer is bold whenever the next segment is not walked.
    		isImportant 		= !trajetDeparture.isPieton();
    	}
    	
    	// Both the time and the name are always reset to either bold or normal, so a reused row
    	// never keeps the previous weight.
    	if(isImportant && trajetPosition != ItineraireTrajetSectionView.ITINERAIRE_TRAJECT_SECTION_END) {
    		itineraireRouteTrajetLocationTime.setTypeface(null, Typeface.BOLD);
    		itineraireRouteTrajetLocationName.setTypeface(null, Typeface.BOLD);
    	}
    	else {
    		itineraireRouteTrajetLocationTime.setTypeface(null, Typeface.NORMAL);
    		itineraireRouteTrajetLocationName.setTypeface(null, Typeface.NORMAL);
    	}

		Logger.debug("TRAJET LOCATION: "+itineraireRouteTrajetLocationName.getText().toString());
		
    	// Only the voyage summary path passes the extra `true` to the section view.
    	if(forVoyage) {
            itineraireRouteTrajetLocationSectionView.init(HEIGHT, trajetPosition,  trajet1, trajet2, middleColor, true);
        }
        else {
            itineraireRouteTrajetLocationSectionView.init(HEIGHT, trajetPosition,  trajet1, trajet2, middleColor);
        }

        // The spoken text is: the time, the departure or arrival word, the "from" or "at" word,
        // then the place name. Each part is followed by a space, and all of it is read from the
        // views just set.
        setContentDescription(contentDesc				
                .append(itineraireRouteTrajetLocationTime.getText().toString())
                .append(" ")
                .append(getContext().getString(isDeparture?R.string.KEY_VOICEOVER_DEPARTURE : R.string.KEY_VOICEOVER_ARRIVAL))
                .append(" ")
                .append(getContext().getString(isDeparture?R.string.KEY_VOICEOVER_FROM : R.string.KEY_VOICEOVER_AT))
                .append(" ")
                .append(itineraireRouteTrajetLocationName.getText().toString())
                .append(" ")
                .toString()
        );
    }
}
