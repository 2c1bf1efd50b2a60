/*
 * Fetches all next departures for one stop, line, transporter and destination, and groups them by
 * hour. Departures are first parsed into a flat list of TimetableEntry. Runs of consecutive
 * entries with the same hour are then folded into TimetableHourEntry objects, which collect their
 * minutes. A null response, or a missing or non-object "prochainsDeparts", returns null; a
 * JSONException returns the hours built so far.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.TpgApplication;
import ch.tpg.android.timetable.TimetableEntry;
import ch.tpg.android.timetable.TimetableHourEntry;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableLoader extends AbstractWebServiceLoader<TimetableHourEntry>
{
	private static String URL = "GetTousProchainsDeparts.json";

	private String codeArret;
	private String line;
	/**
	 * Used in the query string as well as to choose the service.
	 */
	private String transporter;
	private String destinationMaj;
	
	public TimetableLoader(Context context, String codeArret, String line, String transporter, String destinationMaj)
	{
		super(context, TpgApplication.getServiceFromTransporter(transporter));

		this.codeArret = codeArret;
		this.line = line;
		this.transporter = transporter;
		this.destinationMaj = destinationMaj;
	}
	
	@Override
	public DatedArrayList<TimetableHourEntry> parse(WebService service, JSONObject response)
	{
		if (response == null)
		{
			Logger.warn("TimetableLoader: response null!");

			return null;
		}
		
		JSONObject prochainsDeparts = null;
		
		try
		{
			// A missing key throws JSONException and a non-object value throws ClassCastException;
			// both are swallowed and leave the variable null.
			prochainsDeparts = (JSONObject) response.get("prochainsDeparts");
		}
		catch (Exception e) {}
		
		if (prochainsDeparts == null)
		{
			Logger.warn("DataExtractor_Timetable: response EMPTY!");
			return null;
		}
		
		ArrayList<TimetableEntry> timetable = new ArrayList<TimetableEntry>();
		DatedArrayList<TimetableHourEntry> timetableHours = new DatedArrayList<TimetableHourEntry>();
		
		// Parsing
		try
		{
			String dateHeureReception = JSONHelper.getStringFromJSON(response.getJSONObject("prochainsDeparts"), "timestamp");
			String heure = JSONHelper.getStringFromJSON(response.getJSONObject("prochainsDeparts"), "heure");

			timetableHours.setTimeReceived(dateHeureReception);
			timetableHours.setHeure(heure);
			
			// "prochainDepart" is either one object or an array; each opt call returns null for
			// the other shape, so at most one of the two is set.
			JSONObject singleProcahinDepart = response.getJSONObject("prochainsDeparts").optJSONObject("prochainDepart");

			JSONArray multipleProcahinDepart = response.getJSONObject("prochainsDeparts").optJSONArray("prochainDepart");
			
			// If there are departures
			if (singleProcahinDepart != null || multipleProcahinDepart != null)
			{
				if (singleProcahinDepart != null)
				{
					TimetableEntry entry = new TimetableEntry(singleProcahinDepart);
					
					timetable.add(entry);
				}
				
				int size = 0;
				
				if(multipleProcahinDepart != null)
				{
					size = multipleProcahinDepart.length();
				}
				
				// Loop through each departure
				for (int i = 0; i < size; i++)
				{
					singleProcahinDepart = (JSONObject) multipleProcahinDepart.get(i);
					
					TimetableEntry entry = new TimetableEntry(singleProcahinDepart);
					
					timetable.add(entry);
				}
				
				// Make the time entries
				
				TimetableHourEntry currentTimetableMinuteEntry = null;
				
				for (TimetableEntry entry : timetable)
				{
					// Only consecutive entries are merged, so the response order matters: hours 7,
					// 7, 8, 7 give three hour entries, not two.
					if(currentTimetableMinuteEntry == null || currentTimetableMinuteEntry.getHour() != entry.getHour())
					{
						currentTimetableMinuteEntry = new TimetableHourEntry(entry.getHour());
						
						timetableHours.add(currentTimetableMinuteEntry);
					}
					
					currentTimetableMinuteEntry.addMinute(entry);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return timetableHours;
	}

	@Override
	public String getUrl()
	{
		// Each parameter is URL-encoded separately; the line is sent as "ligne" and the
		// transporter as "transporteur".
		return URL+"?codeArret="+urlEncode(codeArret)+"&ligne="+urlEncode(line)+"&transporteur="+urlEncode(transporter)+"&destination="+urlEncode(destinationMaj);
	}
}
