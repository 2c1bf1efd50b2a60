/*
 * Fetches the physical stops that belong to one or more stop codes and adds them to
 * ContentManager. The constructors reduce any input to one comma-separated codesArret string,
 * which getUrl encodes into the request. parse reads arretsPhysiques and accepts arretPhysique
 * either as an array or as a single object.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.ContentManager;
import ch.tpg.android.TpgApplication;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads physical stops by given stops codes 
 *
 */
public class PhysicalStopsByStopLoader extends AbstractWebServiceLoader<PhysicalStop> {

	private static String URL = "GetArretsPhysiquesParArret.json?transporteur=all";
	/**
	 * Comma-separated stop codes, sent as one codesArret parameter.
	 */
	private String codesArret;
	
	public PhysicalStopsByStopLoader(Context context, String codesArret) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
		this.codesArret = codesArret;
	}
	
	public PhysicalStopsByStopLoader(Context context, String[] codesArret) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
		// Joins with commas and no trailing separator: {"A", "B"} becomes "A,B", and an empty
		// array gives an empty string.
		StringBuilder sb = new StringBuilder();
		
		for (String code : codesArret) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			
			sb.append(code);
		}
		
		this.codesArret = sb.toString();
	}
	
	public PhysicalStopsByStopLoader(Context context, Iterable<String> codesArret) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
		StringBuilder sb = new StringBuilder();
		
		// Same joining as the array constructor, for any Iterable.
		for (String code : codesArret) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			
			sb.append(code);
		}
		
		this.codesArret = sb.toString();
	}
	
	@Override
	public PhysicalStop getErrorMessage(String message) {
		PhysicalStop err = new PhysicalStop();
		err.setMessageError(message);
		return err;
	}

	@Override
	public DatedArrayList<PhysicalStop> parse(WebService service, JSONObject o) {
		DatedArrayList<PhysicalStop> retVal = null;

		if (o == null) {
			Logger.warn("PhysicalStopLoader: response null!");
		} else {
			retVal = new DatedArrayList<PhysicalStop>();

			try {
				// A missing arretsPhysiques object throws here, and the outer catch returns the
				// list still empty.
				retVal.setTimeReceived(
						JSONHelper.getStringFromJSON(
								o.getJSONObject("arretsPhysiques"), "timestamp"));

				try {
					JSONArray array = o.getJSONObject("arretsPhysiques").getJSONArray("arretPhysique");
					for (int i = 0, length = array.length(); i < length; i++) {
						JSONObject datao = (JSONObject) array.get(i);
						retVal.add(new PhysicalStop(datao));
					}

					ContentManager.addPhysicalStops(retVal);
				} catch (JSONException e1) {
					// Reached when arretPhysique is not an array, as when the server sends a
					// single stop as an object; if it is neither, the exception goes to the outer
					// catch.
					JSONObject array = o.getJSONObject("arretsPhysiques").getJSONObject("arretPhysique");
					retVal.add(new PhysicalStop(array));
				}

				ContentManager.addPhysicalStops(retVal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}

	@Override
	public String getUrl() {
		// The whole comma list is passed through urlEncode as a single value.
		return URL + "&codesArret=" + urlEncode(codesArret);
	}

}
