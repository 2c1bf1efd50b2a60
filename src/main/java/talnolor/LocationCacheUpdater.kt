/*
 * Replaces a LocationDataCache's location map with one built from history items, keyed by item
 * key. Before the swap, each old entry whose key is missing from the new list gets its own
 * coroutine in the owner's lifecycle scope, which calls updateLocation with that entry's data.
 */
package talnolor

import androidx.lifecycle.lifecycleScope
import de.talnolor.data.history.HistoryItem
import kotlinx.coroutines.launch

internal class LocationCacheUpdater(val locationDataCache: LocationDataCache) : (List<HistoryItem>?) -> Unit {
    override fun invoke(items: List<HistoryItem>?) {
        // A null list throws here; when two items share a key, the later item's data wins.
        val newCache = items!!.associateBy(
            keySelector = { it.key },
            valueTransform = { it.data }
        )

        // Launch an update for every cached item which is no longer in the list
        locationDataCache.locations
            .toMutableMap()
            .apply { keys.removeAll(newCache.keys) }
            .forEach { (_, data) ->
                locationDataCache.lifecycleOwner.lifecycleScope.launch {
                    locationDataCache.updateLocation(data)
                }
            }
        locationDataCache.locations = newCache
    }
}
