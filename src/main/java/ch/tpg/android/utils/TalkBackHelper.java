/*
 * Turns transit data into the sentences a screen reader speaks for stops, departures, itineraries
 * and per-stop arrival times along a line. Small helpers normalise raw values such as minute
 * counts with "~" and "'" marks, distance strings, stop names and line lists. The larger builders
 * join their output with localized phrases from string resources. Most builders return an empty
 * string for a null input object.
 */
package ch.tpg.android.utils;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;

import ch.tpg.android.ContentManager;
import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.departures.Departure;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.Voyage;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.thermometer.ThermometerStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TalkBackHelper {
    /**
     * Marks the view as not important for accessibility so the screen reader skips it.
     */
    public static void preventDefault(View view) {
        ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static String getMinutesToSpeech(Context context, String minutes) {
        if(minutes == null) return "";
        // Strips display marks so "~5'" becomes "5" and is read with the plural minutes phrase;
        // only exactly "1" gets the singular phrase.
        minutes = minutes.replace("~", "").replace("'", "");
        if(minutes.equals("1")) {
            return context.getResources().getString(R.string.KEY_VOICEOVER_ONE_MINUTE);
        } else {
            return minutes + " " + context.getResources().getString(R.string.KEY_VOICEOVER_MINUTES);
        }
    }

    public static String getNameToSpeech(String name) {
        if(name == null) return "";
        // Dots are dropped and hyphens become spaces, so "St.-Jean" is read as "St Jean".
        return name.replace(".", "").replace("-", " ");
    }

    public static String getDistanceToSpeech(Context context, String zone) {
        if(zone == null) return "";

        String value;
        String unit;
        // The French locale fixes the lower-casing rules regardless of the device language.
        zone = zone.toLowerCase(Locale.FRENCH).replace("~", "");
        // km must be tested before m, since "km" also contains "m"; "~1.2km" gives "1.2" plus the
        // kilometres phrase, "~460m" gives "460" plus the metres phrase, each ending with a
        // period.
        if(zone.contains("km")) {
            value = zone.replace("km", "");
            unit = context.getResources().getString(R.string.KEY_VOICEOVER_KILOMETERS);
        } else {
            value = zone.replace("m", "");
            unit = context.getResources().getString(R.string.KEY_VOICEOVER_METERS);
        }
        return value + " " + unit + ".";
    }

    public static String getLinesToText(Context context, LineTransporter[] lines) {
        // Null or empty arrays produce nothing, not even the line prefix.
        if(lines == null || lines.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        // The singular or plural prefix is chosen from the array length, which counts null entries
        // too.
        if (lines.length == 1) {
            builder.append(context.getResources().getString(R.string.KEY_VOICEOVER_LINE));
        } else {
            builder.append(context.getResources().getString(R.string.KEY_VOICEOVER_LINES));
        }
        builder.append(", ");

        for(int i = 0; i < lines.length; i++) {
            if(lines[i] != null) {
                // With more than six entries, index 5 is replaced by the more phrase and the loop
                // stops, so eight lines are read as the first five followed by more; exactly six
                // entries are all read. Null entries are skipped but still count toward the index.
                if (lines[i].equals("more") || (lines.length > 6 && i + 1 == 6)) {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_MORE));
                    break;
                } else {
                    // Each line code is upper-cased and followed by a comma, so the list is read
                    // comma-separated.
                    builder.append(" " + lines[i].getLine().toUpperCase() + ",");
                }
            }
        }

        return builder.toString();
    }

    public static String getStopToText(Context context, Stop stop, boolean displayDistance) {
        if(stop == null) return "";

        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getString(R.string.KEY_VOICEOVER_STOP));
        builder.append(" " + getNameToSpeech(stop.getStopName()) + ".");
        // Distance is read only when requested and the stop actually has a non-empty distance,
        // preceded by its own phrase resource.
        if(displayDistance && stop.getDistance() != null && !stop.getDistance().equals("")) {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_DISTANCE_UNCERTAIN));
            builder.append(getDistanceToSpeech(context, stop.getDistance()));
        }
        builder.append(" " + getLinesToText(context, stop.getLines()));

        return builder.toString();
    }

    public static String getDepartureToText(Context context, Departure departure) {
        if(departure == null) return "";

        StringBuilder builder = new StringBuilder();

        // getLine is dereferenced without a check, so every departure passed here must carry a
        // line.
        builder.append(getLineDestinationToText(context, departure.getLine().getLine(), departure.getDestination()) + ", ");

        // Null, empty or "no more" durations all mean there is no upcoming departure to announce.
        if(departure.getArrivalDuration() == null || departure.getArrivalDuration().equals("no more") || departure.getArrivalDuration().equals("")) {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_NO_MORE_DEPARTURES));
        } else if(departure.getArrivalDuration().equals("0") || departure.getArrivalDuration().equals("00")) {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_DEPARTURE));
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_IMMINENT));
        } else {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_DEPARTURE));
            // Any duration containing "h" is read only as more than an hour, without its exact
            // value.
            if(departure.getArrivalDuration().contains("h")) { // More than an hour
                builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_IN));
                builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_MORE_THAN_AN_HOUR));
            } else {
                // Unreliable times replace the plain "in" phrase with the relative-uncertain
                // phrase before the minutes.
                if(departure.isUnreliable()) {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_RELATIVE_TIME_UNCERTAIN));
                } else {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_IN));
                }

                builder.append(" " + getMinutesToSpeech(context, departure.getArrivalDuration()));
            }
        }
        builder.append(".");

        // The accessibility note is read only when the departure is flagged PMR and the user's PMR
        // setting is turned on.
        if(departure.isPMR() && Parameters.isPmrOn(context))
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_ACCESSIBILITY) + ".");

        if(departure.isPerturbated())
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_PERTURBATION) + ".");

        if(departure.isDeviatedForCurrentStop())
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_DEVIATION) + ".");

        return builder.toString();
    }

    /**
     * voyage is used without a null check. Reads the date only when the trip is not today, then
     * departure and arrival times and duration; with details off it stops there, otherwise it
     * appends the lines of each leg.
     */
    public static String getItineraireRouteSummaryToText(Context context, Voyage voyage, boolean details, boolean display_pedestrian_routes) {
        StringBuilder builder = new StringBuilder();
        if(!voyage.isVoyageToday()) {
            builder.append(ItineraireTools.getDateStringFromDate(voyage.getDepartureDate()));
            builder.append(", ");
        }
        builder.append(voyage.getDepartureTime());
        builder.append(", ");
        builder.append(voyage.getArrivalTime());
        builder.append(". ");

        builder.append(context.getResources().getString(R.string.KEY_VOICEOVER_RI_ROUTE_DURATION));
        builder.append(" " + getMinutesToSpeech(context, voyage.getDuration()));
        builder.append(". ");

        if(!details) return builder.toString();

        List<LineTransporter> lineTransporters = new ArrayList<LineTransporter>();
        ArrayList<Trajet> trajets = voyage.getTrajets();
        if(trajets != null && !trajets.isEmpty()) {
            for (Trajet trajet : trajets) {
                // Walking legs are left out unless display_pedestrian_routes is set.
                if(!display_pedestrian_routes && trajet.isPieton()) continue;
                LineTransporter lineTransporter = ContentManager.getLineTransporterFromLineTech(trajet.getLineTech());
                // Lines unknown to ContentManager fall back to a transporter holding just the
                // leg's line name, so the leg is still spoken.
                if(lineTransporter == null) lineTransporter = new LineTransporter(trajet.getLigne(), "", "");
                lineTransporters.add(lineTransporter);
            }
        }

        // The list becomes an array for getLinesToText, so more than six legs are read as five
        // plus the more phrase.
        LineTransporter[] lineTransportersArray = new LineTransporter[lineTransporters.size()];
        for (int j = 0; j < lineTransporters.size(); j++) {
            lineTransportersArray[j] = lineTransporters.get(j);
        }

        builder.append(getLinesToText(context, lineTransportersArray));
        return builder.toString();
    }

    /**
     * Builds line, number, towards and the cleaned destination name; the result already ends with
     * a comma and a space.
     */
    public static String getLineDestinationToText(Context context, String line, String destination) {
        String text = "";

        text += context.getResources().getString(R.string.KEY_VOICEOVER_LINE);
        text += " " + line;
        text += " " + context.getResources().getString(R.string.KEY_VOICEOVER_TOWARDS);
        text += " " + getNameToSpeech(destination) + ", ";

        return text;
    }

    public static String getThermometerStopToText(Context context, ThermometerStop stop, boolean preferArrivalTime) {
        if(stop == null) return "";

        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getString(R.string.KEY_VOICEOVER_STOP));
        builder.append(" " + getNameToSpeech(stop.getStopName()) + ".");

        // A deviation takes precedence: no time and no lines are read for that stop.
        if(stop.isDeviated()) {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_DEVIATION) + ".");
        } else if(stop.getArrivalDuration() == null || stop.getArrivalDuration().equals("")) {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_BUS_ALREADY_PASSED));
        } else {
            builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_ARRIVAL));
            // Only "00" counts as imminent here, whereas departures also accept "0".
            if(stop.getArrivalDuration().equals("00")) {
                builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_IMMINENT));
            } else if(preferArrivalTime) {
                if(stop.isReliableTime()) {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_AT));
                } else {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_ABSOLUTE_TIME_UNCERTAIN));
                }
                builder.append(" " + stop.getHeureArrivee());
            } else {
                if(stop.isReliableTime()) {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_IN));
                } else {
                    builder.append(" " + context.getResources().getString(R.string.KEY_VOICEOVER_RELATIVE_TIME_UNCERTAIN));
                }
                builder.append(" " + getMinutesToSpeech(context, stop.getArrivalDuration()));
            }
            builder.append(".");
            // Lines are read only in this arrival branch, after the time.
            builder.append(" " + getLinesToText(context, stop.getLines()));
        }

        return builder.toString();
    }
}
