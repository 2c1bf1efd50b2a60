/*
 * Accepts location history items, optionally only stations. Quick-access status must match at
 * least one of the two quick-access flags.
 */
package talnolor

import de.talnolor.data.history.FilteredHistoryRepository
import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.SmartLocation

class LocationHistoryFilter(
    @JvmField val stationsOnly: Boolean,
    @JvmField val quickAccessOnly: Boolean,
    @JvmField val nonQuickAccessOnly: Boolean
) : FilteredHistoryRepository.Filter {
    override fun isAccepted(it: HistoryItem): Boolean {
        // If both quick-access flags are false, nothing passes. A cast fails for data that is not
        // a SmartLocation.
        return (!stationsOnly || (it.data as SmartLocation).location.kind === LocationKind.STATION) &&
                (quickAccessOnly && (it.data as SmartLocation).isQuickAccess || nonQuickAccessOnly && !(it.data as SmartLocation).isQuickAccess)
    }
}
