/*
 * Loads the full set of physical stops and keeps ContentManager's copy current. parse checks the
 * estajour flag: when it is 0 or absent, parse rebuilds the list from arretsPhysParArret;
 * otherwise it returns the physical stops ContentManager already holds. merge combines the
 * per-service results through the superclass and stores them again.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.ContentManager;
import ch.tpg.android.TpgApplication;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads physical stops
 *
 */
public class PhysicalStopsLoader extends AbstractWebServiceLoader<PhysicalStop> {

	private static String URL = "GetTousArretsPhysiques.json?transporteur=all";

	public PhysicalStopsLoader(Context context) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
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
				retVal.setTimeReceived(
						JSONHelper.getStringFromJSON(
								o.getJSONObject("tousArretsPhysiques"), "timestamp"));

				// Any non-zero estajour skips the payload and takes the else branch below.
				if (o.getJSONObject("tousArretsPhysiques").optInt("estajour", 0) == 0) {
					// A single record does not come as an array but as a single object, so both forms are handled
					try {
						JSONArray array = o.getJSONObject("tousArretsPhysiques").getJSONArray("arretsPhysParArret");
						
						for (int i = 0, length = array.length(); i < length; i++) {
							JSONObject datao = (JSONObject) array.get(i);
							// Each arretsPhysParArret entry holds either a single arretsPhysiques
							// object or an array of them; a value of any other type is skipped.
							if (datao.get("arretsPhysiques") instanceof JSONObject) {
								JSONObject arretPhysique = datao.getJSONObject("arretsPhysiques");
								retVal.add(new PhysicalStop(arretPhysique));								
							} else if (datao.get("arretsPhysiques") instanceof JSONArray) {
								JSONArray physicals = datao.getJSONArray("arretsPhysiques");
								for (int j = 0, lengthj = physicals.length(); j < lengthj; j++) {
									JSONObject arretPhysique = (JSONObject) physicals.get(j);
									retVal.add(new PhysicalStop(arretPhysique));
								}
							}
						}
						
						ContentManager.addPhysicalStops(retVal);
					} catch (JSONException e1) {
						// Runs when arretsPhysParArret is absent or not an array, and reads one
						// arretPhysique object instead; stops added before the failure stay in the
						// list.
						JSONObject arretPhysique = o.getJSONObject("tousArretsPhysiques").getJSONObject("arretPhysique");
						retVal.add(new PhysicalStop(arretPhysique));
					}


				} else {
					// Flattens every cached per-stop list into one list; the timestamp set above
					// stays with it.
					for (ArrayList<PhysicalStop> arretPhysiqueArray : ContentManager.getPhysicalStopsCom().values()) {
						retVal.addAll(arretPhysiqueArray);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}

	@Override
	public DatedArrayList<PhysicalStop> merge(
			ArrayList<DatedArrayList<PhysicalStop>> response) {
		DatedArrayList<PhysicalStop> retVal = super.merge(response);
		// Stores the merged list, so results from all services reach ContentManager, including
		// those parsed through the single-object fallback.
		ContentManager.addPhysicalStops(retVal);
		return retVal;
	}

	@Override
	public String getUrl() {
		return URL;
	}

}
