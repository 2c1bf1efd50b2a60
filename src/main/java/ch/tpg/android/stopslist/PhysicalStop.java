/*
 * Holds one physical stop parsed from a JSON object: its physical and commercial stop ids, its
 * name, its position, its remaining time, its visibility and its list of line destinations.
 * Coordinates are read from a nested "coordonnees" object when there is one, and otherwise from
 * top-level fields. The grey-out flag is computed once in the constructor and is not recomputed
 * later. Equality and hashing use only the physical stop id.
 */
package ch.tpg.android.stopslist;

import ch.tpg.android.departures.Destination;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.JSONHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalStop extends DataOrMessage {
    private String phyStopId;
    private String comStopId;
    private String stopName;
    private LatLng latLng;
    private ArrayList<Destination> destinations;
    private int tempsRestant = -1;
    private boolean visible = true;
    private boolean showGreyout = false;

    /**
     * Leaves every field at its default, with no ids, no position and no destinations.
     */
    public PhysicalStop() {
    }

    public PhysicalStop(JSONObject phyStop) {
        comStopId = JSONHelper.getStringFromJSON(phyStop, "codeArret");
        phyStopId = JSONHelper.getStringFromJSON(phyStop, "mnemol");
        stopName = JSONHelper.getStringFromJSON(phyStop, "nomArret");
        JSONObject position = JSONHelper.getJSONObjectFromJSON(phyStop, "coordonnees");
        if (position != null) {
            try {
                // A value that is not a number throws NumberFormatException, and an absent one
                // reaches parseDouble as null and throws NullPointerException. Either way latLng
                // stays null and no partial position is kept.
                Double lat = Double.parseDouble(JSONHelper.getStringFromJSON(position, "latitude"));
                Double lng = Double.parseDouble(JSONHelper.getStringFromJSON(position, "longitude"));
                latLng = new LatLng(lat, lng);
            } catch (NumberFormatException | NullPointerException ignored) {
                latLng = null;
            }
        } else {
            try {
                Double lat = Double.parseDouble(JSONHelper.getStringFromJSON(phyStop, "latitude"));
                Double lng = Double.parseDouble(JSONHelper.getStringFromJSON(phyStop, "longitude"));
                latLng = new LatLng(lat, lng);
            } catch (NumberFormatException | NullPointerException ignored) {
                latLng = null;
            }
        }
        // -1 is used when the field is absent.
        tempsRestant = phyStop.optInt("tempsRestant", -1);
        visible = phyStop.optBoolean("visible", true);
        // A stop is greyed out when it is hidden or its remaining time is not positive. For
        // example, visible with tempsRestant 0 is greyed out, and visible with 3 is not. An absent
        // value gives -1 and so is greyed out.
        showGreyout = (!visible || tempsRestant <= 0);

        JSONObject jsonDestinations = JSONHelper.getJSONObjectFromJSON(phyStop, "ligneDestinations");
        // Destinations sit two levels deep, under "ligneDestinations" then "ligneDestination".
        JSONArray jsonDestinationsArray = JSONHelper.getJSONarrayFromJSONObject(jsonDestinations, "ligneDestination");

        // With no array, destinations stays null. length() then reports 0, while getDestinations
        // returns null.
        if (jsonDestinationsArray != null) {
            destinations = new ArrayList<Destination>();
            for (int i = 0; i < jsonDestinationsArray.length(); i++) {
                try {
                    JSONObject jsonDestination = jsonDestinationsArray.getJSONObject(i);
                    destinations.add(new Destination(jsonDestination));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getStopName() {
        return stopName;
    }

    public String getPhyStopId() {
        return phyStopId;
    }

    public String getComStopId() {
        return comStopId;
    }

    /**
     * position must lie between 0 and length() - 1.
     */
    public Destination getDestination(int position) {
        return destinations.get(position);
    }

    public int length() {
        return destinations == null ? 0 : destinations.size();
    }

    public ArrayList<Destination> getDestinations() {
        return destinations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (o instanceof PhysicalStop)
            return phyStopId.equals(((PhysicalStop) o).getPhyStopId());
        else
            return false;
    }

    @Override
    public int hashCode() {
        return phyStopId.hashCode();
    }

    @Override
    public String toString() {
        return comStopId + " (" + phyStopId + ") : " + latLng;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getTempsRestant() {
        return tempsRestant;
    }

    public boolean shouldShowGreyout() {
        return showGreyout;
    }
}
