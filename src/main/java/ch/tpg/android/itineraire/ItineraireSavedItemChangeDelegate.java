package ch.tpg.android.itineraire;

import ch.tpg.android.itineraire.data.ItineraireSavedItem;

/**
 * Notified by ItineraireSavedItemNameAlert after either dialog button marks the item as a
 * favorite.
 */
public interface ItineraireSavedItemChangeDelegate {
    /**
     * Callback when a saved item has changed (favorite changed)
     */
    void onSavedItemChanged(ItineraireSavedItem item);
}
