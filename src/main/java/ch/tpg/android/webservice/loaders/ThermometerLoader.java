/*
 * Turns a thermometer response for one schedule reference into a single dated list, all read from
 * the "thermometre" object: first the stops, then deviation messages, then perturbation messages.
 * The stop pass finds the departure stop and keeps two things from it: its deviated flag and its
 * comma-separated list of visible deviation refs. The deviation pass then uses both to choose
 * which deviations to show. A null response returns null, while a JSONException stops parsing and
 * returns the list built so far.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.TpgApplication;
import ch.tpg.android.thermometer.ThermometerMessageDeviation;
import ch.tpg.android.thermometer.ThermometerMessagePerturbation;
import ch.tpg.android.thermometer.ThermometerStop;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermometerLoader extends AbstractWebServiceLoader<ThermometerStop>
{
	/**
	 * Relative service file name; getUrl appends the query to it.
	 */
	private static String URL = "GetThermometre.json";
	/**
	 * Schedule reference sent as the horaireRef query parameter.
	 */
	private String horaireRef;
	
	public ThermometerLoader(Context context, String transporter, String horaireRef)
	{
		// The transporter code selects which web service the request goes to.
		super(context, TpgApplication.getServiceFromTransporter(transporter));

		this.horaireRef = horaireRef;
	}
	
	@Override
	public DatedArrayList<ThermometerStop> parse(WebService service, JSONObject response)
	{
		if (response == null)
		{
			Logger.warn("ThermometerStopsLoader: response null!");

			return null;
		}

		DatedArrayList<ThermometerStop> results = new DatedArrayList<ThermometerStop>();
		
		try
		{
			String dateHeureReception = JSONHelper.getStringFromJSON(response.getJSONObject("thermometre"), "timestamp");
			String heure = JSONHelper.getStringFromJSON(response.getJSONObject("thermometre"), "heure");
			
			results.setTimeReceived(dateHeureReception);
			results.setHeure(heure);
			
			JSONObject single_thermoStop = null;
	
			// optJSONArray gives null when "arret" holds a single object rather than an array,
			// which the branch below handles.
			JSONArray multiple_thermoStops = response.getJSONObject("thermometre").optJSONArray("arret");
			
			boolean departFound = false;
			String departDeviationVisibles = null;
			boolean deviation = false;
			
			if(multiple_thermoStops == null)
			{
				single_thermoStop = response.getJSONObject("thermometre").optJSONObject("arret");
				
				// A lone stop has no stop before it, so false is passed as the already-departed
				// flag.
				ThermometerStop aThermometerStop = new ThermometerStop(single_thermoStop, heure, false);
				
				results.add(aThermometerStop);
				
				departFound = aThermometerStop.isDeparture();
				deviation = aThermometerStop.isDeviated();
				
				if(departFound)
				{
					departDeviationVisibles = JSONHelper.getStringFromJSON(single_thermoStop, "deviationsVisibles");
				}
			}
			else
			{
				int size = multiple_thermoStops.length();
				
				// Loop through each stop
				for (int i = 0; i < size; i++)
				{
					single_thermoStop = (JSONObject) multiple_thermoStops.get(i);
					
					// departFound is passed before this stop is checked, so the departure stop
					// itself gets false and only the stops after it get true.
					ThermometerStop aThermometerStop = new ThermometerStop(single_thermoStop, heure, departFound);
					
					results.add(aThermometerStop);
					
					// Once the departure is found the deviated flag stops changing, so it ends as
					// the departure stop's flag, or as the last stop's flag if no stop is a
					// departure.
					if(!departFound)
					{
						departFound = aThermometerStop.isDeparture();
						deviation = aThermometerStop.isDeviated();
					}
					
					// The visible list comes from the first stop, at or after the departure, that
					// yields a non-null value.
					if(departFound && departDeviationVisibles == null)
					{
						departDeviationVisibles = JSONHelper.getStringFromJSON(single_thermoStop, "deviationsVisibles");
					}
				}
			}
			
			/* Get deviations */
			JSONObject thermometre = response.getJSONObject("thermometre");
			JSONHelper.getJSONarrayFromJSONObject(thermometre, "arret");
	
			JSONObject deviations = JSONHelper.getJSONObjectFromJSON(thermometre, "deviations");
			// Without a departure list no deviation message is added, even when the deviated flag
			// is set.
			if (deviations != null && departDeviationVisibles != null)
			{
				List<String> deviationsVisiblesList = Arrays.asList(departDeviationVisibles.split(","));
				JSONArray deviation_array = JSONHelper.getJSONarrayFromJSONObject(deviations, "deviation");
				
				JSONObject anyDeviation = null;
				
				for (int j = 0; j < deviation_array.length(); j++)
				{
					Object obj = deviation_array.get(j);
					if (!(obj instanceof JSONObject)) continue;
	
					anyDeviation = (JSONObject) obj;
					String deviationRef = JSONHelper.getStringFromJSON(anyDeviation, "ref");
					
					// A deviated departure shows every deviation; otherwise only refs in the list
					// are shown, e.g. the list "A,B" keeps ref "B" and drops ref "C".
					if (deviation || deviationsVisiblesList.contains(deviationRef))
					{
						String nomArretDebut = JSONHelper.getStringFromJSON(anyDeviation, "nomArretDebut");
						String nomArretFin = JSONHelper.getStringFromJSON(anyDeviation, "nomArretFin");
						
						results.add(new ThermometerMessageDeviation(null, heure, nomArretDebut, nomArretFin));
					}
				}
			}
	
			
			/* Get perturbations */
			JSONObject perturbations = JSONHelper.getJSONObjectFromJSON(thermometre, "perturbations");
			if (perturbations != null)
			{
				JSONArray perturbation_array = JSONHelper.getJSONarrayFromJSONObject(perturbations, "perturbation");
				
				for (int i = 0; i < perturbation_array.length(); i++)
				{
					JSONObject anyPerturbation = (JSONObject) perturbation_array.get(i);
					if (!(anyPerturbation instanceof JSONObject)) continue;
	
					// Non-empty parts are joined with " - " in a fixed order: e.g. only arret "X"
					// and nature "Y" give "X - Y - ", while a non-empty consequence ends the text
					// without a separator.
					String stringForMarquee = "";
					
					String heureTmp = JSONHelper.getStringFromJSON(anyPerturbation, "heure");
					if(heureTmp != null && heureTmp.length() > 0)
					{
						try
						{
							// Keeps the five characters at indices 11 to 15; a value shorter than
							// 16 characters throws, the exception is swallowed, and the full value
							// is used instead.
							heureTmp = heureTmp.substring(11, 16);
						}
						catch (IndexOutOfBoundsException exception) {}
					}
					
					if(heureTmp != null && heureTmp.length() > 0)
					{
						stringForMarquee += heureTmp + " - ";
					}
					
					String arret = JSONHelper.getStringFromJSON(anyPerturbation, "arret");
					if(arret != null && arret.length() > 0)
					{
						stringForMarquee += arret + " - ";
					}
					
					String lieu = JSONHelper.getStringFromJSON(anyPerturbation, "lieu");
					if(lieu != null && lieu.length() > 0)
					{
						stringForMarquee += lieu + " - ";
					}

					String nature = JSONHelper.getStringFromJSON(anyPerturbation, "nature");
					if(nature != null && nature.length() > 0)
					{
						stringForMarquee += nature + " - ";
					}

					String consequence = JSONHelper.getStringFromJSON(anyPerturbation, "consequence");
					if(consequence != null && consequence.length() > 0)
					{
						stringForMarquee += consequence;
					}
	
					results.add(new ThermometerMessagePerturbation(null, heure, stringForMarquee));
				}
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
		// horaireRef is URL-encoded so that reserved characters survive in the query.
		return URL+"?horaireRef="+urlEncode(horaireRef);
	}
}
