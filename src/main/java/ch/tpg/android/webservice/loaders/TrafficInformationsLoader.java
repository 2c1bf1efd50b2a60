/*
 * Loads the traffic disruption list from the IVTR service, merges entries that share a
 * perturbation ID, and returns them sorted. The records are folded into a map keyed by ID, then
 * copied into the dated list and sorted with TrafficInfo's own ordering. A null response returns
 * null. Otherwise the list is never empty, because a TrafficInfo built from 0 is added when
 * nothing was parsed.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.TpgApplication;
import ch.tpg.android.trafficinfo.TrafficInfo;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficInformationsLoader extends AbstractWebServiceLoader<TrafficInfo>
{
	private static String URL = "GetPerturbations.json";

	public TrafficInformationsLoader(Context context)
	{
		super(context, TpgApplication.IVTR);
	}

	@SuppressWarnings("unchecked")
	@Override
	public DatedArrayList<TrafficInfo> parse(WebService service, JSONObject response)
	{
		if (response == null)
		{
			Logger.warn("TrafficInfosLoader: response null!");

			return null;
		}
		
		DatedArrayList<TrafficInfo> trafficInfosList = new DatedArrayList<TrafficInfo>();
		
		try
		{
			JSONObject perturbations = response.getJSONObject("perturbations");

			// getString throws when either key is missing, which skips all parsing and leads to
			// the placeholder entry.
			String dateHeureReception = perturbations.getString("timestamp");
			String heure = perturbations.getString("heure");
			
			trafficInfosList.setTimeReceived(dateHeureReception);
			trafficInfosList.setHeure(heure);
			
			if (perturbations.has("perturbation"))
			{
				JSONArray multipleIvtrPerturbations = getJSONObjectAsArray(perturbations, "perturbation");
				HashMap<Integer, TrafficInfo> trafficInfoMap = new HashMap<Integer, TrafficInfo>();
	
				int size = multipleIvtrPerturbations.length();
				
				for (int i = 0; i < size; i++)
				{
					JSONObject singleIvtrPerturbations = (JSONObject) multipleIvtrPerturbations.get(i);
					
					TrafficInfo trafficInfo = new TrafficInfo(singleIvtrPerturbations);
					
					int perturbationID = trafficInfo.getPerturbationID();
					
					// The first record for an ID is kept and later ones are merged into it, so the
					// result holds one TrafficInfo per ID.
					if (!trafficInfoMap.containsKey(perturbationID))
					{
						trafficInfoMap.put(perturbationID, trafficInfo);
					}
					else
					{
						trafficInfoMap.get(perturbationID).merge(trafficInfo);
					}
				}
				
				for (Object trafficInfo : trafficInfoMap.values())
				{
					trafficInfosList.add((TrafficInfo) trafficInfo);
				}
	
				// Sorting removes the HashMap's unspecified iteration order.
				Collections.sort(trafficInfosList);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Also reached after a JSONException or when "perturbation" is absent.
		if(trafficInfosList.size() == 0)
		{
			trafficInfosList.add(new TrafficInfo(0));
		}
		
		return trafficInfosList;
	}

	@Override
	public String getUrl()
	{
		// This service needs no query parameters.
		return URL;
	}
}
