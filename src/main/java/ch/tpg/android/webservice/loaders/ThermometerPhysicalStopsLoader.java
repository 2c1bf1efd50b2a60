/*
 * Parses the physical-stops response for one schedule reference into a dated list of physical
 * stops, registering each stop with ContentManager under the response timestamp as it is read. A
 * null response returns null; a JSONException ends the loop and returns the stops parsed so far.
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

public class ThermometerPhysicalStopsLoader extends AbstractWebServiceLoader<PhysicalStop>
{
	private static String URL = "GetThermometreArretsPhysiques.json";
	private String horaireRef;
	
	public ThermometerPhysicalStopsLoader(Context context, String transporter, String horaireRef)
	{
		super(context, TpgApplication.getServiceFromTransporter(transporter));

		this.horaireRef = horaireRef;
	}
	
	@Override
	public DatedArrayList<PhysicalStop> parse(WebService service, JSONObject response)
	{
		if (response == null)
		{
			Logger.warn("ThermometerPhysicalStopsLoader: response null!");

			return null;
		}

		DatedArrayList<PhysicalStop> results = new DatedArrayList<PhysicalStop>();

		try
		{
			String dateHeureReception = JSONHelper.getStringFromJSON(response.getJSONObject("thermometreArretsPhysiques"), "timestamp");
			
			results.setTimeReceived(dateHeureReception);
			
			// getJSONArray throws when "arretPhys" is missing or holds a single object, so in
			// those cases the list stays empty.
			JSONArray multiple_thermoStops = response.getJSONObject("thermometreArretsPhysiques").getJSONArray("arretPhys");
			
			int size = multiple_thermoStops.length();
		
			// Loop through each physical stop
			for (int i = 0; i < size; i++)
			{
				JSONObject single_thermoStop = (JSONObject) multiple_thermoStops.get(i);
				
				PhysicalStop physicalStop = new PhysicalStop(single_thermoStop);
				
				results.add(physicalStop);
				// Registration happens per stop, so the stops read before a failing element are
				// still stored with ContentManager.
				ContentManager.addPhysicalStop(dateHeureReception, physicalStop);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return results;
	}

	@Override
	public String getUrl()
	{
		return URL+"?horaireRef="+urlEncode(horaireRef);
	}
}
