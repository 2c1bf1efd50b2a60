/*
 * Parses one stop of a journey from JSON into remaining time, arrival and departure times,
 * reliability, deviation and a three-way position: before, at or after the departure. The
 * constructor derives every flag once and the getters only read them. localizeHeureArrivee
 * rewrites the two time strings in place.
 */
package ch.tpg.android.thermometer;

import android.content.Context;

import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Tools;

import org.json.JSONObject;

public class ThermometerStop extends Stop {

    private String arrivalDuration, horaireRef, heureArrivee, heureDepart;

    private boolean showGreyout, isDeparture, isAfterDeparture, isReliableTime, isDeviated;

    public ThermometerStop(JSONObject jsonobject, String heureArrivee, boolean dotOrange) {
        super(jsonobject);

        // With a null object every string stays null and every flag false, so the stop counts as
        // before departure and is not greyed out.
        if (jsonobject == null) {
            return;
        }

        this.arrivalDuration = JSONHelper.getStringFromJSON(jsonobject, "tempsRestant");
        this.heureArrivee = JSONHelper.getStringFromJSON(jsonobject, "heureArrivee");
        this.heureDepart = JSONHelper.getStringFromJSON(jsonobject, "heureDepart");
        this.horaireRef = JSONHelper.getStringFromJSON(jsonobject, "horaireRef");
        // Only "T", in any case, marks the time as unreliable; any other value, including a
        // missing one, counts as reliable.
        this.isReliableTime = !"T".equalsIgnoreCase(JSONHelper.getStringFromJSON(jsonobject, "fiabilite"));
        // Boolean.parseBoolean gives true only for "true", ignoring case; null or any other text
        // gives false, and the same holds for visible below.
        this.isDeviated = Boolean.parseBoolean(JSONHelper.getStringFromJSON(jsonobject, "deviation"));

        boolean visible = Boolean.parseBoolean(JSONHelper.getStringFromJSON(jsonobject, "visible"));

        // A stop that is not visible is before departure; a visible stop is the departure when
        // dotOrange is false and after the departure when it is true.
        if (!visible) {
            isDeparture = false;
            isAfterDeparture = false;
        } else {
            if (!dotOrange) {
                isDeparture = true;
                isAfterDeparture = false;
            } else {
                isDeparture = false;
                isAfterDeparture = true;
            }
        }
        // Greyed out when hidden or when the remaining time is null or empty.
        this.showGreyout = !visible || this.arrivalDuration == null || this.arrivalDuration.length() == 0;
    }

    private static String toDualDigitString(int num) {
        // Pads single digits: 7 becomes "07", while 12 stays "12".
        if (num < 10) {
            return "0" + num;
        } else {
            return num + "";
        }
    }

    public String getArrivalDuration() {
        return arrivalDuration;
    }

    public String getHoraireRef() {
        return horaireRef;
    }

    /**
     * Overwrites the raw arrival and departure times with the localized form from Tools; these are
     * the values the list shows in hh:mm mode.
     */
    public void localizeHeureArrivee(Context ctx) {
        heureArrivee = Tools.getAbsoluteTimeLocalized(ctx, heureArrivee);
        heureDepart = Tools.getAbsoluteTimeLocalized(ctx, heureDepart);
    }

    public String getHeureArrivee() {
        return heureArrivee;
    }

    public String getHeureDepart() {
        return heureDepart;
    }

    public boolean shouldShowGreyout() {
        return showGreyout;
    }

    public boolean isDeparture() {
        return this.isDeparture;
    }

    public boolean isAfterDeparture() {
        return this.isAfterDeparture;
    }

    /**
     * True only when both flags are false, which the constructor gives for stops that are not
     * visible.
     */
    public boolean isBeforeDeparture() {
        return !isDeparture && !isAfterDeparture;
    }

    public boolean isReliableTime() {
        return isReliableTime;
    }

    public boolean isDeviated() {
        return isDeviated;
    }
}
