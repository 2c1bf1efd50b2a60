package ch.tpg.android.history;

import android.content.Context;
import android.content.SharedPreferences;

import ch.tpg.android.ContentManager;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.stopslist.Stop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for history
 */
public class HistoryManager {
    /**
     * Name of the preferences file for the stop history; each key is a stop ID and its value is
     * the time of the last visit in milliseconds.
     */
    public static final String HISTORIQUE_STOPS = "historique_stops";
    /**
     * Maximum number of stops getStops returns; any older entries are deleted from the preferences
     * during that call.
     */
    public static final int HISTORIQUE_STOPS_SIZE = 10;
    
    //region utils


    private static SharedPreferences getStopHistorique(Context context) {
        return context.getSharedPreferences(HISTORIQUE_STOPS, Context.MODE_PRIVATE);
    }

    /**
     * Save a stops in the history
     * @param context context in which to save
     * @param stop stop to save
     */
    public static void addStop(Context context, Stop stop) {
        if (stop  != null && context != null) {
            SharedPreferences.Editor editor = getStopHistorique(context).edit();
            long time = System.currentTimeMillis();
            // Adding a stop that is already stored overwrites its time, so each stop appears once
            // and moves to the most recent position.
            editor.putLong(stop.getStopID(), time);
            editor.commit();
        }
    }

    /**
     * Save a stops in the history
     * @param context context in which to save
     * @param stop id of the stop to save
     */
    public static void addStop(Context context, String stop) {
        if (stop  != null && context != null) {
            SharedPreferences.Editor editor = getStopHistorique(context).edit();
            long time = System.currentTimeMillis();
            // Same rule as the Stop overload: one entry per ID, and the newest time wins.
            editor.putLong(stop, time);
            editor.commit();
        }
    }

    /**
     * Get all stop saved in history ordered descendingly
     * @param context context from which to read
     * @return list containing the most recent stops in history
     */
    public static List<Stop> getStops(Context context) {
        final Map<String, ?> stopHisto = getStopHistorique(context).getAll();
        Stop[] stops = new Stop[stopHisto.size()];
        
        ArrayList<Stop> ret = new ArrayList<Stop>();

        // index advances only when the ID resolves to a stop, so an unknown ID's slot is reused by
        // the next key and the unused slots at the end stay null.
        int index = 0;
        for(String key:stopHisto.keySet()) {
            stops[index] = ContentManager.getStop(key);
            if (stops[index] != null) {
                ++index;
            }
        }

        //Descending order
        Arrays.sort(stops, new Comparator<Stop>() {

                    @Override
                    public int compare(Stop stopA, Stop stopB) {
                        // Nulls sort to the front and are skipped in the loop below.
                        if (stopA == null)
                            return Integer.MIN_VALUE;
                        if (stopB == null)
                            return Integer.MAX_VALUE;
                        // Values are read as Long because this class writes them only with
                        // putLong; the arguments are swapped so the newest time sorts first.
                        return Long.compare(
                        (Long) stopHisto.get(stopB.getStopID()), (Long) stopHisto.get(stopA.getStopID())); 
                    }
                        
                });
        

        ArrayList<String> removable = new ArrayList<String>();
        
        int indexRet = 0;
        for (Stop stop:stops) {
           if(stop != null) {
               // Keeps the ten newest stops; with 13 resolvable stops, 10 are returned and the
               // other 3 are removed from the preferences.
               if (indexRet < HISTORIQUE_STOPS_SIZE) {
                   ret.add(stop);
               } else {
                   removable.add(stop.getStopID());
               }
               indexRet++;
           }
        }


        if (removable.size() > 0) {
            removeStops(context, removable);
        }
        
        return ret;
    }

    /***
     * Remove all stop uid in list from history
     * @param context context in which to save
     * @param list list of uid to remove
     */
    public static void removeStops(Context context, List<String> list) {
        SharedPreferences.Editor editor =  getStopHistorique(context).edit();
        for(String key: list) {
            editor.remove(key);
        }
        editor.commit();
        AnalyticsManager.reportEvent(context, "Autres_ViderHist");
    }

    public static void cleanStopHistory(Context context) {
        SharedPreferences.Editor editor = getStopHistorique(context).edit();
        editor.clear();
        editor.commit();
    }

    // endregion utils
}
