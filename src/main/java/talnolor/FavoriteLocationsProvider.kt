/*
 * Turns favorite history entries into map marker data. favorites() observes a history repository
 * on the main thread and passes each item list through a channel. For every list it emits an empty
 * list, then resolves each favorite and emits the growing list after each success. The flow is
 * held as LiveData combined with the current bounding box, and toMapData styles the markers for
 * one location.
 */
package talnolor

import android.content.Context
import de.talnolor.android.R
import de.talnolor.data.history.History
import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.SmartLocation
import de.talnolor.maps.LocationParamsType
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.data.MapData
import de.talnolor.utils.doTillItsTrue
import de.talnolor.utils.livedata.multiMapLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

/**
 * Provides the mapData that contains the locations of all the favorites.
 */
class FavoriteLocationsProvider(
    private val context: Context,
    private val configuration: MapConfiguration,
    currentBoundingBox: LiveMapData<BoundingBox?>
) :
    LocationProvider<SmartLocation, MapData>() {

    /**
     * Collecting favorites() runs only while this LiveData has active observers, so the history
     * observer is attached and removed along with it.
     */
    private val favoriteLocations: LiveData<List<SmartLocation>> = favorites().asLiveData()
        .multiMapLiveData(currentBoundingBox, LocationMapper)

    private val showFavoriteLocations = configuration.showFavorites || configuration.showTakeMeThere

    override val isFavoritesEnabled: Boolean
        get() = showFavoriteLocations

    override fun getFavoriteLocations(): LiveData<List<SmartLocation>> {
        return favoriteLocations
    }

    override suspend fun toMapData(favorite: SmartLocation, context: Context): MapData {
        val model = MapData.fromLocation(
            context,
            favorite,
            LocationParamsType.FAVORITE
        )
        for (params in model.locations) {
            params.iconPriority = 2000
            // Lifts the marker just above its style's z-index: for example, 5 becomes 5.001, or
            // 0.001 when no style is set.
            params.zIndexOffset = (params.location.markerStyle?.zIndex ?: 0) + 1e-3f
            params.title = context.getString(
                R.string.haf_map_favorite_marker_description,
                params.location.name
            )
        }
        return model
    }

    fun favorites(): Flow<List<SmartLocation>> = flow {
        // Favorites come from the location history when showFavorites is set, otherwise from the
        // quick-access history; a null repository throws here.
        val historyRepository =
            (if (configuration.showFavorites)
                History.getLocationHistory()
            else History.getQuickAccessLocationHistory())!!

        // The channel is conflated, so while favorites are being resolved only the newest list is
        // kept and older pending lists are dropped.
        val channel = Channel<List<HistoryItem<SmartLocation>>>(Channel.CONFLATED)
        val observer = Observer<List<HistoryItem<SmartLocation>>> { value -> channel.trySend(value) }

        // observeForever must be called on the main thread, hence the switch.
        val liveItems = withContext(Dispatchers.Main.immediate) {
            LiveItemsObserver(historyRepository, observer)()
        }

        try {
            // One list is reused: cleared on every update and grown per resolved favorite; a copy is emitted each time
            val emitValue: MutableList<SmartLocation> = mutableListOf()
            for (entry in channel) {
                emitValue.clear()
                emit(emitValue.toList())
                entry
                    .filter { it.isFavorite }
                    .map { it.data }
                    .forEach { smartLocation ->
                        val favorite = Ref.ObjectRef<SmartLocation?>()

                        // LocationCheckTask returns true only once a fetched location was stored
                        // in favorite; that result is what doTillItsTrue is given.
                        doTillItsTrue(3, 10.seconds) {
                            LocationCheckTask(favorite, smartLocation, context)()
                        }

                        // Items that never resolve are skipped. With three favorites where the
                        // second fails, the emissions are [], [a], [a, c].
                        favorite.element?.let { location ->
                            emitValue.add(location)
                            emit(emitValue.toList())
                        }
                    }
            }
        } finally {
            // Launched detached so the observer is also removed when collection is cancelled
            GlobalScope.launch(Dispatchers.Main.immediate) {
                LiveItemsRemover(liveItems, observer)()
            }
        }
    }
}
