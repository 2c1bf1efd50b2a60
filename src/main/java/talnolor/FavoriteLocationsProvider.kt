package talnolor

import android.content.Context
import de.talnolor.data.history.History
import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.SmartLocation
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.utils.doTillItsTrue
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

class FavoriteLocationsProvider(
    private val configuration: MapConfiguration,
    private val context: Context
) {

    fun favorites(): Flow<List<SmartLocation>> = flow {
        // A null repository throws here; showFavorites picks full location history, otherwise
        // quick-access history.
        val historyRepository =
            (if (configuration.showFavorites)
                History.getLocationHistory()
            else History.getQuickAccessLocationHistory())!!

        // Conflated, so updates arriving while favorites are being resolved replace each other
        // instead of queueing; only the latest list is processed next.
        val channel = Channel<List<HistoryItem<SmartLocation>>>(Channel.CONFLATED)
        val observer = Observer<List<HistoryItem<SmartLocation>>> { value -> channel.trySend(value) }

        // LiveData observers must be added on the main thread.
        withContext(Dispatchers.Main.immediate) {
            LiveItemsObserver(historyRepository, observer)()
        }

        try {
            // One list is reused: cleared on every update and grown per resolved favorite; a copy is emitted each time
            val emitValue: MutableList<SmartLocation> = mutableListOf()
            for (entry in channel) {
                // Each update first emits an empty list, then grows it one resolved favorite at a
                // time.
                emitValue.clear()
                emit(emitValue.toList())
                entry
                    .filter { it.isFavorite }
                    .map { it.data }
                    .forEach { smartLocation ->
                        val favorite = Ref.ObjectRef<SmartLocation?>()

                        // The check is repeated until it reports a resolved location, within the
                        // limits passed.
                        doTillItsTrue(3, 10.seconds) {
                            LocationCheckTask(favorite, smartLocation, context)()
                        }

                        // Favorites that never resolve are left out.
                        favorite.element?.let { location ->
                            emitValue.add(location)
                            emit(emitValue.toList())
                        }
                    }
            }
        } finally {
            // Launched detached so the observer is also removed when collection is cancelled
            GlobalScope.launch(Dispatchers.Main.immediate) {
                // LiveData observers must be removed on the main thread.
                LiveItemsRemover(historyRepository, observer)()
            }
        }
    }
}
