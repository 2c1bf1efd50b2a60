package talnolor

import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.HistoryRepository
import de.talnolor.data.history.SmartLocation
import androidx.lifecycle.Observer

class LiveItemsRemover(
    private val repository: HistoryRepository<SmartLocation>,
    private val observer: Observer<List<HistoryItem<SmartLocation>>>
) {
    /**
     * Detaches the observer; LiveData requires this on the main thread.
     */
    operator fun invoke() {
        repository.liveItems.removeObserver(observer)
    }
}
