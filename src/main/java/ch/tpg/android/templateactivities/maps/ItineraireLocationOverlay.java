/*
 * Shows itinerary locations as map markers placed at each location's LatLng, with one pin drawable
 * chosen in the constructor from the location type. The balloon title is the stop name when the
 * location has a stop, and the address otherwise.
 */
package ch.tpg.android.templateactivities.maps;

import android.app.Activity;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.data.ItineraireLocation;

import com.google.android.gms.maps.model.LatLng;

public class ItineraireLocationOverlay extends MapsMarkersOverlay<ItineraireLocation>
{
	private static final int DRAWABLE_DEPARTURE = R.drawable.map_pin_green;
	private static final int DRAWABLE_ARRIVAL = R.drawable.map_pin_orange;
	private static final int DRAWABLE_VIA = R.drawable.map_pin_grey;
	/**
	 * Read only through getLocationType; marker creation uses the drawable already passed to the
	 * superclass.
	 */
	private int locationType;

	public ItineraireLocationOverlay(Activity activity, int locationType)
	{
		// the departure has its own pin, every other type uses the arrival pin
		super(activity, locationType == ItineraireLocation.LOCATION_TYPE_DEPARTURE ? DRAWABLE_DEPARTURE : DRAWABLE_ARRIVAL);
		this.locationType = locationType;
	}

	@Override
	public LatLng getPosition(ItineraireLocation item)
	{
		return item.getLatLng();
	}

	public int getLocationType()
	{
		return locationType;
	}

	@Override
	public String getTitle(ItineraireLocation item)
	{
		if (item == null)
		{
			return null;
		}
		
		if(item.getStop() != null)
			return item.getStop().getStopName();
		
		return item.getAddress();
	}
}
