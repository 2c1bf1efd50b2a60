package ch.tpg.android.itineraire;

import android.content.Context;

import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.utils.FileManager;
import ch.tpg.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps saved itinerary items (favourites and recently used) in a static list, loaded once from a
 * JSON file in the app's external files directory; every change rewrites the whole file.
 */
public class ItineraireDataManager {

    private static final String FILE_NAME_SAVED_ITEMS = "itineraireFavorites.json";

    /**
     * Null until the first initSavedItems call; after that, every caller shares this list for the
     * life of the process.
     */
    private static ArrayList<ItineraireSavedItem> savedItems;

    private static File getFile(Context context, String fileName) {
        return new File(context.getExternalFilesDir(null), fileName);
    }

    private static void persistSavedItems(Context context) {
        // With nothing loaded there is nothing to write, so an unloaded cache never overwrites the
        // file with an empty array.
        if (savedItems == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (ItineraireSavedItem item: savedItems) {
            jsonArray.put(item.JSONSerialize());
        }

        FileManager.saveJsonToFile(jsonArray, getFile(context, FILE_NAME_SAVED_ITEMS));
    }

    private static void initSavedItems(Context context) {
        // The file is read only once; later reads come from memory.
        if (savedItems != null) {
            return;
        }

        JSONArray jsonArray = FileManager.readFileAsJSONArray(getFile(context, FILE_NAME_SAVED_ITEMS));

        ArrayList<ItineraireSavedItem> list = new ArrayList<>();

        // When no array is read, the list starts empty.
        if (jsonArray != null) {
            // A parse error stops the loop but keeps the items read before it.
            try {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ItineraireSavedItem item = new ItineraireSavedItem((JSONObject) jsonArray.get(i));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        savedItems = list;
    }

    /**
     *  Sort all saved items:<br/>
     *  1. Favorites : alphabetical<br/>
     *  2. Last used : most recent.<br/>
     * @return All the saved items, favorites first.
     */
    public static ArrayList<ItineraireSavedItem> getSavedItems(Context context) {
        initSavedItems(context);
        // Sorts the cached list in place and returns it. Changes made by callers therefore alter
        // the cache itself, but they are not written to the file until the next persist.
        Collections.sort(savedItems);
        return savedItems;
    }


    /**
     * Sort saved items:<br/>
     *  1. Favorites : alphabetical<br/>
     *  2. Last used : most recent.<br/>
     * @param showFavorites set to true to include the favorites items<br/>
     * @param showNonFavorites set to true to include the non favorites items<br/>
     * @return All the saved items, favorites first.
     */
    public static ArrayList<ItineraireSavedItem> getSavedItems(Context context, boolean showFavorites, boolean showNonFavorites) {
        initSavedItems(context);

        ArrayList<ItineraireSavedItem> items = new ArrayList<>();

        // Filter the saved items depending on the filter options
        for (ItineraireSavedItem item: savedItems) {
            // With both flags false the result is empty; with both true it holds every item.
            if (showFavorites && item.isFavorite()) {
                items.add(item);
            }
            if (showNonFavorites && !item.isFavorite()) {
                items.add(item);
            }
        }

        Collections.sort(items);

        return items;
    }

    /**
     * Return the recently used items.
     * @param context: The current activity
     * @param count: Number of items to return
     * @return The requested number of items
     */
    public static ArrayList<ItineraireSavedItem> getRecentlyUsedItems(Context context, int count) {
        initSavedItems(context);
        
        ArrayList<ItineraireSavedItem> items = new ArrayList<>();

        // Filter the saved items
        for (ItineraireSavedItem item: savedItems) {
            // Items that were never used are excluded from the recent list.
            if (item.hasLastUsed()) {
                items.add(item);
            }
        }

        // Sort them by lastUsed desc (so we can take the first ones)
        Collections.sort(items, new Comparator<ItineraireSavedItem>() {
            @Override
            public int compare(ItineraireSavedItem itemA, ItineraireSavedItem itemB) {
                if (itemA == null || itemB == null) {
                    return 0;
                }
                return itemB.getLastUsed().compareTo(itemA.getLastUsed());
            }
        });

        ArrayList<ItineraireSavedItem> recentItems = new ArrayList<>();
        for (ItineraireSavedItem item: items) {
            // A count of zero or less gives an empty list; if there are fewer items than count,
            // all of them are returned.
            if (count <= 0) {
                break;
            }
            recentItems.add(item);
            --count;
        }

        return recentItems;
    }

    public static ItineraireSavedItem saveItem(Context context, ItineraireSavedItem item, boolean setFavorite) {
        // A non-favourite save is skipped when its location is already flagged as saved; a
        // favourite save always goes ahead.
        if (!setFavorite && item.getLocation().isSaved()) {
            Logger.warn("Route item location already saved!");
            return item;
        }

        initSavedItems(context);

        // Mark location as saved
        item.getLocation().setSaved(true);

        boolean itemExists = false;
        ItineraireSavedItem existingItem = null;
        for (ItineraireSavedItem savedItem: savedItems) {
            if (savedItem.equals(item)) {
                // An item exists with the same name
                existingItem = savedItem;

                // For a non-favourite match, either copy lastUsed onto the stored item and keep
                // scanning, or return the stored item without writing anything.
                if (!setFavorite) {
                    // We don't want to replace, just update the lastUsed
                    if (item.hasLastUsed()) {
                        Logger.warn("Item Already Saved, updated!");
                        existingItem.setLastUsed(item.getLastUsed());
                        itemExists = true;
                        continue;
                    } else {
                        // Item already exists, ignore it...
                        Logger.warn("Item Already Saved, ignored!");

                        return existingItem;
                    }
                }
                // For a favourite, stop at the first match; the new item replaces it below.
                break;
            }
        }

        if (setFavorite && existingItem != null) {
            // Replace with favorite.
            Logger.warn("Replacing existing Item!");
            savedItems.remove(existingItem);
        }

        // itemExists is true only after a lastUsed update; in that case the file is rewritten
        // without adding the item.
        if (!itemExists) {
            savedItems.add(item);
            Logger.debug("Saved Item.. " + savedItems.size());
        }
        persistSavedItems(context);
        return item;
    }

    public static void removeSavedItem(Context context, ItineraireSavedItem item, ItineraireSavedItemChangeDelegate delegate) {
        initSavedItems(context);

        savedItems.remove(item);

        persistSavedItems(context);

        // The delegate is called only after the file has been rewritten.
        if (delegate != null) {
            delegate.onSavedItemChanged(item);
        }
    }

    public static void removeAllHistorySavedItems(Context context) {
        initSavedItems(context);

        savedItems.clear();

        persistSavedItems(context);
    }
}
