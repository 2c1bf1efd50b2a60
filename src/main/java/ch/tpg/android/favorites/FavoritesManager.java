/*
 * Stores favorites as JSON strings in a private SharedPreferences file, one entry per favorite
 * keyed by its register ID, and reads them back as Favorite objects. Every read path goes through
 * getAllFavorites, which first runs a one-time migration that copies stop IDs from an older
 * preferences file into this store, so callers never trigger it themselves. Writes check
 * membership by re-reading the whole store and comparing with List.contains, which uses
 * Favorite.equals, and they commit synchronously. Most public methods catch JSONException, print
 * it and fall back to a default result.
 */
package ch.tpg.android.favorites;

import android.content.Context;
import android.content.SharedPreferences;

import ch.tpg.android.ContentManager;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the saved favorites (stops and addresses).
 */
public class FavoritesManager {

    /**
     * Flag key written into the old favorite_stops file, not the favorites file, once migration
     * has run.
     */
    private static final String ALREADY_MIGRATE_KEY = "already_done";
    /**
     * Name of the SharedPreferences file that holds the current favorites.
     */
    private static final String FAVORITES = "favorites";

    /**
     * Adds a favorite unless an equal one is already stored; a null favorite is ignored.
     */
    public static void saveFavorite(Context context, Favorite favorite) {
        if (favorite == null) {
            return;
        }
        Logger.info("Save favorite: " + favorite.getRegisterID());

        // If the stored favorites cannot be parsed, the duplicate check is skipped and the write
        // below still happens.
        try {
            List<Favorite> favorites = getAllFavorites(context);
            if (favorites.contains(favorite)) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each favorite is stored under its register ID.
        SharedPreferences.Editor editor = FavoritesManager.getFavoritesPreferences(context).edit();
        // A favorite with the same register ID overwrites the existing entry, since keys are
        // unique in the file.
        editor.putString(favorite.getRegisterID(), favorite.JSONSerialize().toString());
        editor.commit();
    }

    /**
     * Replaces the stored address favorite whose address equals the new one's by removing it and
     * saving the new favorite. Returns false for null, non-address favorites or a parse error, and
     * true for any address favorite, even when no stored address matched and nothing was written.
     */
    public static boolean updateFavoriteAddress(Context context, Favorite newFavorite) {
        if (newFavorite == null) {
            return false;
        }

        try {
            List<Favorite> favorites = getAllFavorites(context);
            if (newFavorite.getFavoriteType().equals("type_address")) {
                for (Favorite favorite : favorites) {
                    if (newFavorite.getAddress().equals(favorite.getAddress())) {
                        // Removal comes first because saveFavorite skips a favorite equal to a
                        // stored one, so saving first could do nothing if the two compare equal.
                        removeFavorite(context, favorite);
                        saveFavorite(context, newFavorite);
                        // Only the first match is replaced; the list was read once before the
                        // edits.
                        break;
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the entry under the favorite's register ID, but only when an equal favorite is found
     * in the stored list.
     */
    public static void removeFavorite(Context context, Favorite favorite) {
        if (favorite == null) {
            return;
        }

        try {
            List<Favorite> favorites = getAllFavorites(context);
            if (favorites.contains(favorite)) {
                Logger.info("Clean favorite: " + favorite.getRegisterID());
                SharedPreferences.Editor editor = FavoritesManager.getFavoritesPreferences(context).edit();
                editor.remove(favorite.getRegisterID());
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Migration runs before every read. An entry that fails to parse as a Favorite makes the whole
     * call throw. The list order follows the map's iteration order, which is unspecified.
     */
    public static List<Favorite> getAllFavorites(Context context) throws JSONException {
        migrateOldFavoriteStops(context);

        @SuppressWarnings("unchecked")
        HashMap<String, String> hashArray = (HashMap<String, String>) getFavoritesPreferences(context).getAll();
        List<Favorite> favoritesList = new ArrayList<>();
        for (String favoriteJSON : hashArray.values()) {
            JSONObject favoriteJSONObject = new JSONObject(favoriteJSON);
            favoritesList.add(new Favorite(favoriteJSONObject));
        }

        return favoritesList;
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getFavoritesPreferences(Context context) {
        return context.getSharedPreferences(FAVORITES, Context.MODE_PRIVATE);
    }

    /**
     * A parse error is reported as not being a favorite.
     */
    public static boolean isFavorite(Context context, Favorite favorite) {
        try {
            List<Favorite> favorites = getAllFavorites(context);
            if (favorites.contains(favorite)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches by stop ID against the resolved stops; null entries returned by getFavoriteStops are
     * skipped.
     */
    public static boolean isFavoriteStop(Context context, String stopID) {
        if (stopID == null) {
            return false;
        }
        List<Stop> favoriteStops = FavoritesManager.getFavoriteStops(context);
        for (Stop favoriteStop : favoriteStops) {
            if (favoriteStop != null && stopID.equals(favoriteStop.getStopID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the given string with each address favorite's name, not its address field; a null
     * argument never matches.
     */
    public static boolean isFavoriteAddress(Context context, String address) {

        try {
            for (Favorite favorite : FavoritesManager.getAllFavorites(context)) {
                if (favorite.getFavoriteType().equals("type_address") && favorite.getName().equals(address)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves each stop-type favorite's stop ID through ContentManager and adds whatever it
     * returns without a null check.
     */
    public static List<Stop> getFavoriteStops(Context context) {
        List<Stop> stops = new ArrayList<>();
        try {
            List<Favorite> favorites = getAllFavorites(context);
            for (Favorite favorite : favorites) {
                if (favorite.getFavoriteType().equals("type_stop") && favorite.getStopID() != null) {
                    stops.add(ContentManager.getStop(favorite.getStopID()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stops;
    }

    /**
     * Copies the older favorite_stops file, whose keys are stop IDs, into the current store as
     * stop favorites, skipping IDs ContentManager cannot resolve and stops already present. It
     * parses the current store itself instead of calling getAllFavorites, which would recurse back
     * into this method.
     */
    private static void migrateOldFavoriteStops(Context context) {
        SharedPreferences oldFavoriteStopsPrefs = context.getSharedPreferences("favorite_stops", Context.MODE_PRIVATE);
        if (oldFavoriteStopsPrefs.getBoolean(ALREADY_MIGRATE_KEY, false)) {
            return;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, String> hashArray = (HashMap<String, String>) getFavoritesPreferences(context).getAll();
        List<Favorite> currentFavorites = new ArrayList<>();

        for (String favoriteJSON : hashArray.values()) {
            Favorite favorite;
            try {
                favorite = new Favorite(new JSONObject(favoriteJSON));
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here leaves the flag unset, so the migration is tried again on the
                // next read.
                return;
            }
            currentFavorites.add(favorite);
        }

        Set<String> oldStopsIDs = oldFavoriteStopsPrefs.getAll().keySet();

        for (String oldStopID : oldStopsIDs) {
            Stop oldStop = ContentManager.getStop(oldStopID);
            if (oldStop == null) {
                continue;
            }

            Favorite stopFavorite = Favorite.createFromStop(oldStop);

            if (!currentFavorites.contains(stopFavorite)) {
                // Migrating
                FavoritesManager.getFavoritesPreferences(context).edit().putString(stopFavorite.getRegisterID(), stopFavorite.JSONSerialize().toString()).commit();

            }
        }

        // Set only after the loop, so stop IDs that could not be resolved are never retried.
        oldFavoriteStopsPrefs.edit().putBoolean(ALREADY_MIGRATE_KEY, true).commit();

    }

}
