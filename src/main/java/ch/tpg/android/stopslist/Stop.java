/*
 * Holds a commercial stop parsed from a JSON object. Its lines are assembled from three parallel
 * name, technical-name and carrier lists, each read from one of three alternative keys. The stop
 * name is normalized for sorting and also decides the "others" category used by StopComparator.
 * The distance is parsed to meters on first request, and coordinates are computed on request as
 * the average of the physical stops that ContentManager returns for this stop id.
 */
package ch.tpg.android.stopslist;

import android.location.Location;

import ch.tpg.android.ContentManager;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class Stop extends DataOrMessage implements Comparable<Stop> {
    private String stopID;
    private String stopName;
    private String normalizedName;
    private Location location;
    private LatLng latLng;
    private String distance;
    private Integer distanceMeters;
    private LineTransporter[] lines;
    private boolean isOthersCategoryStop = false;

    /**
     * Defaults to 1, which isZoneTpg treats as inside the zone.
     */
    private Integer zoneTpg = 1;

    public Stop() {
    }

    public Stop(JSONObject stop) {
        // With no JSON the stop keeps every default, including zoneTpg 1.
        if (stop == null) {
            return;
        }

        lines = null;
        // Keys are tried in order, and the first one present wins. The same pattern is used for
        // the technical names and the carriers below.
        String linesName = JSONHelper.getStringFromJSON(stop, "ligne");
        if (linesName == null)
            linesName = JSONHelper.getStringFromJSON(stop, "lignes");
        if (linesName == null)
            linesName = JSONHelper.getStringFromJSON(stop, "connexions");

        String linesTech = JSONHelper.getStringFromJSON(stop, "ligneTech");
        if (linesTech == null)
            linesTech = JSONHelper.getStringFromJSON(stop, "lignesTech");
        if (linesTech == null)
            linesTech = JSONHelper.getStringFromJSON(stop, "connexionsTech");

        String linesTrans = JSONHelper.getStringFromJSON(stop, "transporteur");
        if (linesTrans == null)
            linesTrans = JSONHelper.getStringFromJSON(stop, "transporteurs");
        if (linesTrans == null)
            linesTrans = JSONHelper.getStringFromJSON(stop, "connexionsTransporteur");

        // Lines are built only when all three lists are present. Entry i of each list forms line
        // i, and the count follows the name list.
        if (linesName != null && linesTech != null && linesTrans != null) {
            String[] linesNameArray = Tools.splitLines(linesName);
            String[] linesTechArray = Tools.splitLines(linesTech);
            String[] linesTransArray = Tools.splitLines(linesTrans);
            lines = new LineTransporter[linesNameArray.length];
            for (int i = 0; i < linesNameArray.length; i++) {
                lines[i] = new LineTransporter(linesNameArray[i], linesTechArray[i], linesTransArray[i]);
            }
        }

        // optString gives an empty string rather than null when the key is absent.
        stopID = stop.optString("codeArret");

        String name = stop.optString("nomArret");
        // Goes through setStopName so the normalized name and the category flag are derived
        // together with the name.
        setStopName(name);

        distance = stop.optString("range");

        zoneTpg = stop.optInt("zoneTpg", 1);
    }

    public void merge(Stop other) {
        // Lines are merged only when both stops share an id. The result lists this stop's lines
        // first, then the other's, and duplicates are kept.
        if (other == null) return; // wrong parameter
        if (!this.stopID.equals(other.getStopID())) return; // not same stop

        // both stops are same
        // merge lines
        ArrayList<LineTransporter> lines = new ArrayList<>();
        if (this.lines != null) lines.addAll(Arrays.asList(this.lines));
        if (other.lines != null) lines.addAll(Arrays.asList(other.lines));
        this.lines = lines.toArray(new LineTransporter[lines.size()]);
    }

    public String getStopID() {
        return stopID;
    }

    public void setStopName(String name) {
        // A null or empty name leaves the previous name, normalized name and category unchanged,
        // and only logs a warning.
        if (name != null && name.length() > 0) {
            this.stopName = name;
            normalizedName = Tools.normalize(stopName);
            // A name that starts with a digit or a symbol marks the stop as "others", which
            // StopComparator sorts after stops whose names start with a letter.
            isOthersCategoryStop = !Character.isLetter(stopName.charAt(0));
        } else {
            Logger.warn("Stopname empty!");
        }
    }

    public boolean isZoneTpg() {
        return (zoneTpg == 1);
    }

    public String getStopName() {
        return stopName;
    }

    public LineTransporter[] getLines() {
        return lines;
    }

    public void setLines(LineTransporter[] lines) {
        this.lines = lines;
    }

    public String getDistance() {
        return distance;
    }

    public Integer getDistanceMeters() {
        if (distance == null) {
            return null;
        }
        // The parsed value is cached after the first success. A "range" of "250" gives 250. A
        // value that is not a number stays null and is parsed again on each call.
        if (distanceMeters == null) {
            try {
                distanceMeters = Integer.parseInt(distance);
            } catch (NumberFormatException ignored) {
            }
        }
        return distanceMeters;
    }

    public ArrayList<PhysicalStop> getPhysicalStops() {
        return ContentManager.getPhysicalStopCom(stopID);
    }

    public boolean hasCoordinates() {
        // A stored latLng takes priority over the physical stops.
        if (latLng != null) {
            return true;
        }

        ArrayList<PhysicalStop> physicalStops = getPhysicalStops();

        if (physicalStops == null || physicalStops.isEmpty()) {
            return false;
        }

        int count = 0;
        double latSum = 0;
        double lngSum = 0;
        // Physical stops without a position are left out of the average. For example, (46.20,
        // 6.14), (46.22, 6.16) and one stop without a position give (46.21, 6.15) with count 2.
        for (PhysicalStop p : physicalStops) {
            if (p.getLatLng() != null) {
                latSum += p.getLatLng().latitude;
                lngSum += p.getLatLng().longitude;
                count++;
            }
        }

        // Every physical stop lacked coordinates, so no location is built.
        if (count == 0) {
            return false;
        }

        latSum /= count;
        lngSum /= count;

        // The average is stored in location and rebuilt on every call, which is why getLocation
        // and getLatLng call this method first.
        location = new Location("");
        location.setLatitude(latSum);
        location.setLongitude(lngSum);

        return true;
    }

    public LatLng getLatLng() {
        if (hasCoordinates()) {
            // Without a stored latLng, the averaged location is turned into a LatLng.
            return latLng != null ? latLng : new LatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    public Location getLocation() {
        if (hasCoordinates()) {
            return location;
        }
        return null;
    }

    public String toString() {
        String linesTech = "";
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                linesTech += lines[i].getLineTech() + ", ";
            }
        }
        return stopName + " : " + stopID + " : " + linesTech;
    }

    public boolean isOthersCategoryStop() {
        return isOthersCategoryStop;
    }

    @Override
    public int compareTo(Stop other) {
        // A null other, or an other with no normalized name, sorts after this stop, except that
        // two stops without a name compare equal. A stop without a name sorts after a named one.
        if (other == null || other.normalizedName == null) {
            return normalizedName == null && other != null ? 0 : -1;
        }
        if (normalizedName == null) {
            return 1;
        }
        return normalizedName.compareTo(other.normalizedName);
    }
}
