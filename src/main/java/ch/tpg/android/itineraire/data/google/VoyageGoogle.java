package ch.tpg.android.itineraire.data.google;

import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.Voyage;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoyageGoogle extends Voyage {

    /**
     * Keys shared by JSONDeserialize and JSONSerialize; "google_voyage" is written only by
     * JSONSerialize and marks an object as a stored VoyageGoogle.
     */
    public static final String JSON_SERIALIZATION_KEY_WARNINGS = "warnings";
    public static final String JSON_SERIALIZATION_KEY_BOUNDS = "bounds";
    public static final String JSON_SERIALIZATION_KEY_COPYRIGHTS = "copyrights";
    public static final String JSON_SERIALIZATION_KEY_DISTANCE = "distance";
    public static final String JSON_SERIALIZATION_KEY_SUMMARY = "summary";
    public static final String JSON_SERIALIZATION_KEY_STORED_GOOGLE_VOYAGE = "google_voyage";


    private String bounds;
    private String copyrights;
    private String summary;
    private ArrayList<String> warnings;
    /**
     * Set from the top-level "distance" key, then replaced by the first leg's distance text when a
     * leg provides one.
     */
    private String distance;

    /**
     * Keys read inside the first element of the "legs" array rather than from the top-level
     * object, apart from the shared "distance" key.
     */
    public static final String JSON_SERIALIZATION_KEY_DEPARTURE_TIME = "departure_time";
    public static final String JSON_SERIALIZATION_KEY_ARRIVAL_TIME = "arrival_time";
    public static final String JSON_SERIALIZATION_KEY_START_LOCATION = "start_location";
    public static final String JSON_SERIALIZATION_KEY_END_LOCATION = "end_location";
    public static final String JSON_SERIALIZATION_KEY_LEGS = "legs";
    public static final String JSON_SERIALIZATION_KEY_START_ADDRESS = "start_address";
    public static final String JSON_SERIALIZATION_KEY_END_ADDRESS = "end_address";
    public static final String JSON_SERIALIZATION_KEY_DURATION = "duration";
    private String legs;

    /**
     * Returns true only when the object carries a true "google_voyage" flag; null input, a missing
     * key (which takes the default false) and a null result from JSONHelper all give false.
     */
    public static boolean isStoredGoogleVoyage(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;

        Boolean googleVoyage = JSONHelper.getBool(jsonObject, JSON_SERIALIZATION_KEY_STORED_GOOGLE_VOYAGE, false);

        if (googleVoyage == null) {
            return false;
        }

        return googleVoyage;
    }

    /**
     * All state comes from JSONDeserialize; with a null object the block that fills warnings is
     * skipped, so getWarnings then returns null.
     */
    public VoyageGoogle(JSONObject jsonObject) {
        super();

        JSONDeserialize(jsonObject);
    }

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    public String getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(String copyrights) {
        this.copyrights = copyrights;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }

    public String getLegs() {
        return legs;
    }

    public void setLegs(String legs) {
        this.legs = legs;
    }

    @Override
    public void JSONDeserialize(JSONObject jsonObject) {
        // Base fields are read first, so the leg-derived setters below can override values the
        // base read for the same properties.
        super.JSONDeserialize(jsonObject);
        if (jsonObject != null) {
            copyrights = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_COPYRIGHTS);
            summary = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_SUMMARY);
            distance = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_DISTANCE);

            // A fresh list is created whenever the input is non-null, so getWarnings returns an
            // empty list rather than null when the key is absent.
            warnings = new ArrayList<String>();
            JSONArray warningsArray = JSONHelper.getJSONarrayFromJSONObject(jsonObject, JSON_SERIALIZATION_KEY_WARNINGS);
            if (warningsArray != null) {
                for (int i = 0; i < warningsArray.length(); i++)
                    warnings.add(warningsArray.optString(i));
            }
            JSONArray legsArray = JSONHelper.getJSONarrayFromJSONObject(jsonObject, JSON_SERIALIZATION_KEY_LEGS);
            // Only the first leg is used and any further legs are ignored; a missing or empty
            // array keeps the values read above and leaves the trajets untouched here.
            if (legsArray != null && legsArray.length() > 0) {
                JSONObject firstLegObject = legsArray.optJSONObject(0);

                JSONObject departureJSONObject = JSONHelper.getJSONObjectFromJSON(firstLegObject, JSON_SERIALIZATION_KEY_DEPARTURE_TIME);
                if (departureJSONObject != null) {
                    // Times are Unix seconds: multiplying by 1000 gives the milliseconds Date
                    // needs, then the value is formatted as hours and minutes.
                    long time = departureJSONObject.optLong("value");
                    setHeureDepartEffective(ItineraireTools.timeFormatHHMM.format(new Date(time * 1000)));
                    // Initial waiting time is the number of seconds from now until departure, as a
                    // string: a departure 600 s after the current clock gives "600", and a
                    // departure in the past gives a negative value.
                    setTempsAttenteInitial("" + (time - new Date().getTime() / 1000));
                }

                JSONObject arrivalJSONObject = JSONHelper.getJSONObjectFromJSON(firstLegObject, JSON_SERIALIZATION_KEY_ARRIVAL_TIME);
                if (arrivalJSONObject != null) {
                    long time = arrivalJSONObject.optLong("value");
                    setHeureArrivee(ItineraireTools.timeFormatHHMM.format(new Date(time * 1000)));
                }

                JSONObject distanceJSONObject = JSONHelper.getJSONObjectFromJSON(firstLegObject, JSON_SERIALIZATION_KEY_DISTANCE);
                if (distanceJSONObject != null) {
                    // The leg's human-readable "text" replaces the top-level distance read
                    // earlier.
                    distance = JSONHelper.getStringFromJSON(distanceJSONObject, "text");
                }

                JSONObject durationJSONObject = JSONHelper.getJSONObjectFromJSON(firstLegObject, JSON_SERIALIZATION_KEY_DURATION);
                if (durationJSONObject != null) {
                    setTempsTotal(JSONHelper.getStringFromJSON(durationJSONObject, "text"));
                }

                // Each step becomes a TrajetGoogle. Walking steps get times and locations chained
                // from their neighbours, because trajetGoogleList holds exactly steps 0 to i-1 in
                // order when step i is handled.
                JSONArray stepsJSON = JSONHelper.getJSONarrayFromJSONObject(firstLegObject, "steps");

                ArrayList<Trajet> trajetGoogleList = new ArrayList<>();
                for (int i = 0; i < stepsJSON.length(); i++) {
                    TrajetGoogle trajetGoogle = new TrajetGoogle(stepsJSON.optJSONObject(i));

                    if (trajetGoogle.isPieton()) {
                        // The first walking step starts at the journey's departure time and ends
                        // after its getDuree is added, e.g. a departure of 08:10 and a duree of 5
                        // give 08:15.
                        if (i == 0) { // Fill start
                            trajetGoogle.setHeureDepart(getHeureDepartEffective());
                            trajetGoogle.setHeureArrivee(ItineraireTools.getTimeStringWithMinutesAdded(trajetGoogle.getHeureDepart(), trajetGoogle.getDuree()));

                            // A missing end location is taken from the next step's start by
                            // parsing that step a second time; with a single step there is no
                            // neighbour and it stays null.
                            if (trajetGoogle.getEndLocation() == null) {
                                if (stepsJSON.length() > 1) {
                                    TrajetGoogle nextTrajetGoogle = new TrajetGoogle(stepsJSON.optJSONObject(i + 1));
                                    trajetGoogle.setEndLocation(nextTrajetGoogle.getStartLocation());
                                }

                            }
                        } else {
                            // The last walking step (i > 0 here) runs from the previous segment's
                            // arrival time and end location to the leg's end address, and arrives
                            // at the journey's arrival time, so its own duration is not used.
                            if (i == stepsJSON.length() - 1) { // Fill end
                                trajetGoogle.setHeureDepart(trajetGoogleList.get(i - 1).getHeureArrivee());
                                trajetGoogle.setStartLocation(trajetGoogleList.get(i - 1).getEndLocation());
                                trajetGoogle.setEndLocation(JSONHelper.getStringFromJSON(firstLegObject, JSON_SERIALIZATION_KEY_END_ADDRESS));
                                trajetGoogle.setHeureArrivee(getHeureArrivee());
                            } else { // Fill middle
                                Trajet previousTrajetGoogle = trajetGoogleList.get(i - 1);
                                trajetGoogle.setHeureDepart(previousTrajetGoogle.getHeureArrivee());
                                trajetGoogle.setHeureArrivee(ItineraireTools.getTimeStringWithMinutesAdded(trajetGoogle.getHeureDepart(), trajetGoogle.getDuree()));
                                if (trajetGoogle.getStartLocation() == null) {
                                    trajetGoogle.setStartLocation(trajetGoogleList.get(i - 1).getEndLocation());
                                }
                                if (trajetGoogle.getEndLocation() == null) {
                                    TrajetGoogle nextTrajetGoogle = new TrajetGoogle(stepsJSON.optJSONObject(i + 1));
                                    trajetGoogle.setEndLocation(nextTrajetGoogle.getStartLocation());
                                }
                            }
                        }
                    } else { // Not a pieton
                        // A transit step's start location is copied back as the end of a walking
                        // step just before it, overwriting whatever that step had.
                        if (i > 0 && trajetGoogleList.get(i - 1).isPieton()) {
                            trajetGoogleList.get(i - 1).setEndLocation(trajetGoogle.getStartLocation());
                        }
                    }
                    trajetGoogleList.add(trajetGoogle);
                }
                // Replaces the trajets with the rebuilt list, in step order.
                setTrajets(trajetGoogleList);
            }
        }

    }

    /**
     * Parses each element into a TrajetGoogle. If getJSONObject throws on an element, parsing
     * stops there but the segments already built are still set. A null or empty array leaves the
     * trajets untouched.
     */
    @Override
    protected void JSONDeserializeTrajets(JSONArray trajetsJSON) {
        Logger.debug(trajetsJSON == null ? "null" : trajetsJSON.toString());
        if (trajetsJSON != null && trajetsJSON.length() > 0) {
            ArrayList<Trajet> trajetGoogleList = new ArrayList<>();
            try {
                for (int i = 0; i < trajetsJSON.length(); i++) {
                    trajetGoogleList.add(new TrajetGoogle(trajetsJSON.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setTrajets(trajetGoogleList);
            Logger.debug("VoyageGoogle trajets: " + trajetGoogleList.size());
        }
    }

    @Override
    public JSONObject JSONSerialize() {
        // Starts from the base class output so the keys below are added to it; a put failure is
        // logged and the partly filled object is still returned.
        JSONObject output = super.JSONSerialize();
        try {
            output.put(JSON_SERIALIZATION_KEY_STORED_GOOGLE_VOYAGE, true);
            // JSONObject.put with a null value removes the key, so unset string fields are simply
            // absent from the output.
            output.put(JSON_SERIALIZATION_KEY_BOUNDS, bounds);
            output.put(JSON_SERIALIZATION_KEY_COPYRIGHTS, copyrights);
            output.put(JSON_SERIALIZATION_KEY_SUMMARY, summary);

            // A null warnings list writes no key, so a later JSONDeserialize of this output
            // produces an empty list.
            if (warnings != null) {
                JSONArray warningsJSON = new JSONArray();
                for (String tmpString : warnings) {
                    warningsJSON.put(tmpString);
                }
                output.put(JSON_SERIALIZATION_KEY_WARNINGS, warningsJSON);
            }
            output.put(JSON_SERIALIZATION_KEY_DISTANCE, distance);

        } catch (JSONException e) {
            Logger.error("JSONSerialize Exception: ", e);
        }
        return output;
    }

}
