/*
 * Removes the given item from the location history store each time it runs.
 */
package talnolor

import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.SmartLocationHistoryStore

class RemoveHistoryItemTask(
    val store: SmartLocationHistoryStore,
    val item: HistoryItem
) : Runnable {
    override fun run() {
        store.removeItem(item)
    }
}
