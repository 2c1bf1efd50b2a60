/*
 * Detaches the given observer from its LiveData; LiveData requires this call to run on the main
 * thread.
 */
package talnolor

import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.SmartLocation
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class LiveItemsRemover(
    private val liveItems: LiveData<List<HistoryItem<SmartLocation>>>,
    private val observer: Observer<List<HistoryItem<SmartLocation>>>
) {
    operator fun invoke() {
        liveItems.removeObserver(observer)
    }
}
