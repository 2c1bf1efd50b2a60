/*
 * Downloads the full stop list and records which WebService answered for each transporter found on
 * the stops' lines. parse reads connexions.connexion into Stop objects. merge combines the
 * per-service results: it deduplicates by stop ID, sorts, and hands the list and its timestamp to
 * ContentManager.setStops, which getCachedData later reads from.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.ContentManager;
import ch.tpg.android.TpgApplication;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader used to download list of stops
 */
public class StopsLoader extends AbstractWebServiceLoader<Stop> {

	private static String URL = "GetTousArrets.json?transporteur=all";
	
	@Override
	public DatedArrayList<Stop> getCachedData() {
		return ContentManager.getStops();
	}
	
	public StopsLoader(Context context) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
	}

	@Override
	public Stop getErrorMessage(String message) {
		Stop err = new Stop();
		err.setMessageError(message);
		return err;
	}

	@Override
	public DatedArrayList<Stop> parse(WebService service, JSONObject o) {
		DatedArrayList<Stop> retVal = null;

		if (o == null) {
			Logger.warn("StopLoader: response null!");
		} else {
			retVal = new DatedArrayList<Stop>();
			try {
				// The timestamp is read first. A missing "connexions" object or a malformed entry
				// aborts parsing and returns null.
				retVal.setTimeReceived(
						JSONHelper.getStringFromJSON(
								o.getJSONObject("connexions"), "timestamp"));
				
				JSONArray array = o.getJSONObject("connexions").getJSONArray("connexion");
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject datao = (JSONObject) array.get(i);
					Stop stop = new Stop(datao);
					LineTransporter[] lines = stop.getLines();
					// Each transporter on each line of the stop is registered with the service
					// being parsed; repeated transporters call putServiceForTransporter again.
					for (LineTransporter lineTransporter : lines) {
						TpgApplication.putServiceForTransporter(lineTransporter.getTransporter(), service);
					}
					retVal.add(stop);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retVal = null;
			}
		}

		return retVal;
	}

	@Override
	public DatedArrayList<Stop> merge(ArrayList<DatedArrayList<Stop>> response) {
		DatedArrayList<Stop> retVal = new DatedArrayList<Stop>();

		HashMap<String, Stop> mapToSort = new HashMap<String, Stop>();
		String timestamp = null;
		for (DatedArrayList<Stop> r : response) {
			if (r != null) {
				Logger.debug("timestamp ? " + r.getTimeReceived());
				
				// Only the first non-null response supplies the timestamp; later ones are logged
				// but not used.
				if (timestamp == null) {
					timestamp = r.getTimeReceived();
				}
				for (Stop stop : r) {
					// Stops that share an ID across responses fold into the first instance via
					// Stop.merge, so the result has one entry per ID.
					if (mapToSort.containsKey(stop.getStopID())) {
						mapToSort.get(stop.getStopID()).merge(stop);
					} else {
						mapToSort.put(stop.getStopID(), stop);
					}
				}
			}
		}

		for (Stop stop : mapToSort.values()) {
			retVal.add(stop);
		}
		
		retVal.setTimeReceived(timestamp);
		
		// Uses Stop's natural ordering, unlike the distance comparator in StopsByLocationLoader.
		Collections.sort(retVal);
		
		// Runs on every merge and replaces the cached stops, even when all responses were null and
		// the list is empty.
		ContentManager.setStops(retVal, timestamp);
		
		return retVal;
	}
	@Override
	public String getUrl() {
		return URL;
	}

}
