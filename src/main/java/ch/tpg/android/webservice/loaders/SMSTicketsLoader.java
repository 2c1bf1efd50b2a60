/*
 * Downloads every SMS ticket type from the IVTR service and converts each entry to an SMSTicket.
 * getDefaultResponse supplies the last stored response for the same URL, keyed by the IVTR service
 * key. parse reads typesTickets.typesTickets whether it arrives as one object or as an array.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.TpgApplication;
import ch.tpg.android.sms.SMSTicket;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader used to download all sms tickets
 */
public class SMSTicketsLoader extends AbstractWebServiceLoader<SMSTicket> {

	private static String URL = "GetTousTickets.json";

	public SMSTicketsLoader(Context context) {
		super(context, TpgApplication.IVTR);
	}

	/* (non-Javadoc)
	 * @see ch.tpg.android.webservice.loaders.AbstractWebServiceLoader#getDefaultResponse()
	 */
	@Override
	public HashMap<String, String> getDefaultResponse() {
		HashMap<String, String> retVal = new HashMap<String, String>();
		// getQueryResultWithoutCheck is given the same path that getUrl returns, so the stored
		// result matches this request.
		retVal.put(TpgApplication.IVTR.getKey(), TpgApplication.IVTR.getHistory().getQueryResultWithoutCheck(getUrl()));
		return retVal;
	}

	/* (non-Javadoc)
	 * @see ch.tpg.android.webservice.loaders.AbstractWebServiceLoader#parse(ch.tpg.android.webservice.WebService, org.json.JSONObject)
	 */
	@Override
	public DatedArrayList<SMSTicket> parse(WebService service, JSONObject o) {
		DatedArrayList<SMSTicket> retVal = null;

		if (o == null) {
			Logger.warn("SMSTicketsLoader: response null!");
		} else {
			JSONObject dep = null;
			try {
				// A missing key or a non-object value leaves dep null, and parse then returns
				// null.
				dep = (JSONObject) o.get("typesTickets");
			} catch (Exception e) {
				// do nothing
			}

			if (dep == null) {
				Logger.warn("DataExtractor_SMSTicket: response EMPTY!");
			} else {
				retVal = new DatedArrayList<SMSTicket>();
				try {
					retVal.setTimeReceived(JSONHelper.getStringFromJSON(dep, "timestamp"));
					// Both forms are probed; the value can match only one, so tickets come either
					// from the object or from the array, never from both.
					JSONObject smsTicketObject = dep.optJSONObject("typesTickets");
					JSONArray smsTicketArray = dep.optJSONArray("typesTickets");
					if (smsTicketObject != null) {
						retVal.add(new SMSTicket(smsTicketObject));
					}

					// An absent or non-array value gives a length of 0 and skips the loop.
					int length = smsTicketArray == null ? 0 : smsTicketArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject datao = (JSONObject) smsTicketArray.get(i);
						retVal.add(new SMSTicket(datao));
					}
				} catch (JSONException e) {
					// Tickets read before the failure remain in the returned list.
					e.printStackTrace();
				}
			}
		}

		return retVal;
	}

	/* (non-Javadoc)
	 * @see ch.tpg.android.webservice.loaders.AbstractWebServiceLoader#getUrl()
	 */
	@Override
	public String getUrl() {
		return URL;
	}
}
