/*
 * Holds a destination name with its line and transporter, built either from plain strings or from
 * a JSON object. Destinations sort by line, then by destination name, with nulls first. Two
 * destinations are equal when both the name and the line are equal, and hashCode is derived from
 * the name, line and transporter and computed only once.
 */
package ch.tpg.android.departures;

import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

import java.util.Comparator;

import org.json.JSONObject;

public class Destination extends DataOrMessage implements Comparable<Destination> {
    private LineTransporter ligne;
    private String destination;

    /**
     * Nulls sort before non-null destinations, and two nulls compare equal. Ties on the line are
     * broken by destination name.
     */
    public final static Comparator<Destination> COMPARATOR = new Comparator<Destination>() {

        @Override
        public int compare(Destination undestination, Destination autredestination) {
            if (undestination == null && autredestination == null)
                return 0;
            else if (undestination == null)
                return -1;
            else if (autredestination == null)
                return 1;
            int ordreLigne = undestination.ligne.compareTo(autredestination.ligne);
            if (ordreLigne == 0)
                return undestination.destination.compareTo(autredestination.destination);
            else
                return ordreLigne;
        }
    };

    public Destination() {
    }

    public Destination(String destination, String ligne, String lignetech, String transporteur) {
        this.destination = destination;
        this.ligne = new LineTransporter(ligne, lignetech, transporteur);
    }

    public Destination(JSONObject jsonDest) {
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null.
        this(jsonDest.optString("destination"), jsonDest.optString("ligne"), jsonDest.optString("ligneTech"), jsonDest.optString("transporteur"));
    }

    public LineTransporter getLigne() {
        return ligne;
    }

    public String getDestination() {
        return destination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof Destination))
            return false;
        Destination autre = (Destination) o;

        if (!autre.destination.equals(this.destination) || !autre.ligne.equals(this.ligne)) {
            return false;
        }

        return true;
    }

    /**
     * Cached hash, where -1 means not yet computed. A hash that really equals -1 is recomputed on
     * every call.
     */
    private int hashcode = -1;

    @Override
    public int hashCode() {
        if (hashcode == -1) {
            // Built from the destination string followed by the line and transporter strings.
            hashcode = (destination + ligne.getLine() + ligne.getTransporter()).hashCode();
        }
        return hashcode;
    }

    @Override
    public int compareTo(Destination autre) {
        return COMPARATOR.compare(this, autre);
    }

}
