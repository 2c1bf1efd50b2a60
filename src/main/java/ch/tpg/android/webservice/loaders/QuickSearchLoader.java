package ch.tpg.android.webservice.loaders;

import android.content.Context;
import android.location.Location;

import ch.tpg.android.stopslist.Stop;

/**
 * 
 * Loader used to do a quick search of stops (near to a given location)
 */
public class QuickSearchLoader extends NextDeparturesLoader {
	/**
	 * Targets the located stop nearest to location. Until a located stop is seen, each stop
	 * without a location overwrites the code. If no stop qualifies, getUrl throws.
	 */
	public QuickSearchLoader(Context context, Iterable<Stop> stops, Location location) {
		super(context, null);
		
		float min = Float.MAX_VALUE;
		
		for (Stop closestStop : stops) {
			if (closestStop == null) {
				continue;
			}
			
			Location stopLocation = closestStop.getLocation();
			if (stopLocation == null) {
				if (min == Float.MAX_VALUE) {
					// if we have no other location, then configure it for the first one
					setCodeArret(closestStop.getStopID());
				}
				continue;
			}
			float distance = stopLocation.distanceTo(location);
			
			if (distance < min) {
				setCodeArret(closestStop.getStopID());
				min = distance;
			}
		}
	}
}
