package talnolor

import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.HistoryRepository
import de.talnolor.data.history.SmartLocation
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class LiveItemsObserver(
    private val repository: HistoryRepository<SmartLocation>,
    private val observer: Observer<List<HistoryItem<SmartLocation>>>
) {
    /**
     * Must run on the main thread; the observer stays attached until explicitly removed from the
     * returned LiveData.
     */
    operator fun invoke(): LiveData<List<HistoryItem<SmartLocation>>> {
        // Equal consecutive lists are not delivered again.
        val liveItems = distinctUntilChanged(repository.liveItems)
        liveItems.observeForever(observer)
        return liveItems
    }
}
