/*
 * Asks for stops near a position and returns them ordered by distance. getUrl sends the
 * constructor's altitude, latitude, longitude and precision. parse reads the arrets object into
 * Stops along with its time and timestamp. merge combines the per-service lists, folds stops that
 * share an ID into one through Stop.merge, and sorts the result. getCachedData exposes the stop
 * list that ContentManager holds.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.ContentManager;
import ch.tpg.android.TpgApplication;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader used to download list of stops given a location
 */
public class StopsByLocationLoader extends AbstractWebServiceLoader<Stop> {

	private static String URL = "GetArretsProches.json?transporteur=all";
	/**
	 * Coordinates and precision are fixed at construction and are read only by getUrl.
	 */
	private double latitude;
	private double longitude;
	private double altitude;
	private int precision;
	
	@Override
	public DatedArrayList<Stop> getCachedData() {
		return ContentManager.getStops();
	}

	@Override
	public Stop getErrorMessage(String message) {
		Stop err = new Stop();
		err.setMessageError(message);
		return err;
	}
	
	/**
	 * Takes altitude before latitude and longitude, unlike the parameter order in getUrl.
	 */
	public StopsByLocationLoader(Context context, double altitude, double latitude, double longitude, int precision) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.precision = precision;
	}

	@Override
	public DatedArrayList<Stop> parse(WebService service, JSONObject o) {
		DatedArrayList<Stop> retVal = null;

		if (o == null) {
			Logger.warn("StopLoader: response null!");
		} else {
			retVal = new DatedArrayList<Stop>();
			try {
				// getJSONObject throws if "arrets" is missing, which yields a null result. The
				// optJSONObject below then always finds it.
				JSONObject arrets = o.getJSONObject("arrets");
				
				String time = JSONHelper.getStringFromJSON(arrets, "heure");
				String timestamp = JSONHelper.getStringFromJSON(arrets, "timestamp");
				retVal.setHeure(time);
				retVal.setTimeReceived(timestamp);
				
				JSONObject object = o.optJSONObject("arrets");
				if (object != null) {
					// An arrets object without an arret array yields an empty list, with the time
					// fields still set.
					JSONArray array = object.optJSONArray("arret");
					if (array != null) {
						for (int i = 0, length = array.length(); i < length; i++) {
							JSONObject datao = (JSONObject) array.get(i);
							retVal.add(new Stop(datao));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.warn("StopLoader: malformed response!");
				// A malformed response yields null rather than a partial list.
				retVal = null;
			}
		}

		return retVal;
	}

	@Override
	public DatedArrayList<Stop> merge(ArrayList<DatedArrayList<Stop>> response) {
		// Keyed by stop ID; the first Stop seen for an ID is kept, and later duplicates are merged
		// into it.
		HashMap<String, Stop> mapToSort = new HashMap<String, Stop>();
		String timestamp = null;
		for (DatedArrayList<Stop> r : response) {
			if (r != null) {
				// The timestamp comes from the first non-null response only; null responses are
				// skipped entirely.
				if (timestamp == null) {
					timestamp = r.getTimeReceived();
				}
				for (Stop stop : r) {
					if (mapToSort.containsKey(stop.getStopID())) {
						mapToSort.get(stop.getStopID()).merge(stop);
					} else {
						mapToSort.put(stop.getStopID(), stop);
					}
				}
			}
		}

		DatedArrayList<Stop> stopsArrayList = new DatedArrayList<Stop>();
		stopsArrayList.addAll(mapToSort.values());
		stopsArrayList.setTimeReceived(timestamp);

		// sort by distance, nearest first
		Collections.sort(stopsArrayList, new Comparator<Stop>() {

			@Override
			public int compare(Stop lhs, Stop rhs) {
				// intValue truncates distances to whole meters: 45.9 and 45.2 both become 45 and
				// compare equal, while 120.7 sorts after them.
				return lhs.getDistanceMeters().intValue() - rhs.getDistanceMeters().intValue();
			}
		});
		return stopsArrayList;
	}

	/* (non-Javadoc)
	 * @see ch.tpg.android.webservice.loaders.AbstractWebServiceLoader#getUrl()
	 */
	@Override
	public String getUrl() {
		// Doubles are appended with Java's default formatting, so latitude 46.2 becomes
		// "&latitude=46.2"; these values are not passed through urlEncode.
		return URL + 
				"&altitude=" + altitude +
				"&latitude=" + latitude +
				"&longitude=" + longitude +
				"&precision=" + precision;
	}

}
