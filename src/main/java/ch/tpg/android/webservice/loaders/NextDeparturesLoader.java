/*
 * Fetches upcoming departures for one stop code and turns the response into a Departures list that
 * also carries the stop's id, name, time and final-stop text. getUrl builds the request from
 * codeArret and the optional horaireRef. parse reads the prochainsDeparts object, converts each
 * entry through getDeparture, and keeps only the entries that Departure.isValidDeparture accepts
 * for the configured destinations. merge joins several responses into one sorted list, and
 * buildError wraps a failure in a Departures so error results share that subtype.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.TpgApplication;
import ch.tpg.android.departures.Departure;
import ch.tpg.android.departures.Destination;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.WebService;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader used to download next departures for a specific stop
 */
public class NextDeparturesLoader extends AbstractWebServiceLoader<Departure> {

	private static String URL = "GetProchainsDepartsTriHeure.json?transporteur=all";
	private String codeArret;
	private String horaireRef;
	/**
	 * Destinations passed to isValidDeparture; stays null unless the third constructor is used.
	 */
	private ArrayList<Destination> destinations;

	/**
	 * Departure list plus the stop-level fields that parse copies from prochainsDeparts.
	 */
	public static class Departures extends DatedArrayList<Departure> {
		public String stopId;
		public String stopName;
		public String estimatedArrival;
	}

	@Override
	public DatedArrayList<Departure> buildError(TpgException e) {
		Departures retVal = new Departures();
		retVal.setException(e);
		return retVal;
	}

	@Override
	public Departure getErrorMessage(String message) {
		Departure err = new Departure();
		err.setMessageError(message);
		return err;
	}

	/**
	 * Built the same way as getErrorMessage: a Departure that holds only the message text.
	 */
	@Override
	public Departure getOnlyServerMessage(String message) {
		Departure err = new Departure();
		err.setMessageError(message);
		return err;
	}

	public NextDeparturesLoader(Context context, String codeArret) {
		super(context, TpgApplication.IVTR_BASE_SERVICES);
		this.codeArret = codeArret;
	}

	public NextDeparturesLoader(Context context, String codeArret, String horaireRef) {
		this(context, codeArret);
		this.horaireRef = horaireRef;
	}

	public NextDeparturesLoader(Context context, String codeArret, ArrayList<Destination> dest) {
		this(context, codeArret);
		this.destinations = dest;
	}

	/**
	 * Replaces the stop code after construction; getUrl reads it when the request is built, so it
	 * must be non-empty by then.
	 */
	public void setCodeArret(String codeArret) {
		this.codeArret = codeArret;
	}

	/* (non-Javadoc)
	 * @see android.content.AsyncTaskLoader#loadInBackground()
	 */
	@Override
	public Departures loadInBackground() {
		// Narrows the return type; the cast needs the superclass result to be a Departures, which
		// is what this class's parse, merge and buildError create.
		return (Departures) super.loadInBackground();
	}

	@Override
	public Departures parse(WebService service, JSONObject o) {
		Departures retVal = null;
		if (o == null) {
			Logger.warn("DeparturesLoader: response null!");
		} else {
			JSONObject dep = null;
			try {
				// Any failure here, including a missing key or a non-object value, leaves dep null
				// and is reported as an empty response.
				dep = (JSONObject) o.get("prochainsDeparts");
			} catch (Exception e) {
				// do nothing
			}

			if (dep == null) {
				Logger.warn("NextDeparturesLoader: response EMPTY!");
			} else {
				retVal = new Departures();
				retVal.setHeure(JSONHelper.getStringFromJSON(dep, "heure"));
				retVal.stopId = JSONHelper.getStringFromJSON(dep, "codeArret");
				retVal.stopName = JSONHelper.getStringFromJSON(dep, "nomArret");
				retVal.estimatedArrival = JSONHelper.getStringAsHTMLFromJSON(dep, "arretFinal");

				// obligé de cheker le JSONObject puis le JSONArray,
				// sinon planté si un seul prochain départ
				Departure departure;
				JSONObject departureObject = dep.optJSONObject("prochainDepart");
				JSONArray departureArray = dep.optJSONArray("prochainDepart");
				// At most one of these is non-null; if the key is absent or holds another type,
				// both are null and a Departures with only the stop fields set is returned.
				if (departureObject != null) {
					departure = getDeparture(departureObject);
					if (departure != null && departure.isValidDeparture(destinations)) {
						retVal.add(departure);
					}
				} else if (departureArray != null) {
					for (int i = 0, length = departureArray.length(); i < length; i++) {
						JSONObject dest = null;
						try {
							dest = (JSONObject) departureArray.get(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						departure = getDeparture(dest);
						if (departure != null && departure.isValidDeparture(destinations)) {
							retVal.add(departure);
						}
					}
				}
			}
		}
		return retVal;
	}

	public static Departure getDeparture(JSONObject dest) {
		// fiabilite is true only for "T" and deviation only for "O"; other values, including
		// absent ones, give false. attente goes through the HTML helper, while the other strings
		// are taken raw.
		Departure departure = new Departure(
				dest.optString("ligne"),
				dest.optString("ligneTech"),
				dest.optString("transporteur"),
				dest.optString("destination"),
				dest.optString("destinationMajuscule"),
				dest.optString("courseRef"),
				"T".equals(dest.optString("fiabilite")),
				JSONHelper.getStringAsHTMLFromJSON(dest, "attente"),
				dest.optString("horaireRef"),
				"O".equals(dest.optString("deviation")),
				dest.optString("deviations"),
				dest.optString("caracteristique"),
				dest.optString("heureArrivee"),
				dest.optString("heureDepart")
				);

		// A missing attenteMilli becomes Integer.MAX_VALUE rather than 0.
		departure.setAttenteMilli(dest.optInt("attenteMilli", Integer.MAX_VALUE));

		String perturbations = dest.optString("perturbations");
		// Only presence matters: any non-empty perturbations text marks the departure as
		// perturbated, and optString yields an empty string when the key is absent.
		departure.setPerturbated(perturbations != null && perturbations.length() > 0);

		return departure;
	}

	@Override
	public Departures merge(ArrayList<DatedArrayList<Departure>> data) {
		Departures retVal = null;
		for (DatedArrayList<Departure> d : data) {
			// The first list becomes the result object itself and keeps its stop fields and time;
			// later lists contribute only their departures.
			if (retVal == null) {
				retVal = (Departures) d;
			} else {
				retVal.addAll(d);
			}
		}

		// Sorts the combined entries with Departure's natural ordering.
		Collections.sort(retVal);
		return retVal;
	}

	@Override
	public String getUrl() throws TpgException {
		// A null or empty stop code raises TpgException instead of sending a request.
		if (codeArret == null || codeArret.length() == 0) {
			throw new TpgException(getContext(), null);
		}

		// Example: codeArret "ABC" with no horaireRef gives URL + "&codeArret=ABC"; with
		// horaireRef "123", "&horaireRef=123" is appended. Each value is passed through urlEncode.
		return URL
				+ "&codeArret=" + urlEncode(codeArret)
				+ (horaireRef != null ? "&horaireRef=" + urlEncode(horaireRef) : "")
				;
	}
}
