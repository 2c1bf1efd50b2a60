/*
 * Gathers location search state as LiveData. Origin and destination names and locations are mapped
 * from the shared connection request store. It also exposes a position feed, the first
 * connection-request history entry after sorting, location history, and suggestions from a
 * LocationSuggestionProvider wrapped as SuggestionItems. The fields ending in View, and
 * navigateBack, showError and selectedHistory, are second references to the same objects, not
 * separate copies.
 */
package talnolor

import android.app.Application
import androidx.lifecycle.LiveData
import de.talnolor.app.AppSettingsManager
import de.talnolor.data.history.History
import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.HistoryRepository
import de.talnolor.data.history.SmartLocation
import de.talnolor.positioning.PositioningProviderFactory
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.multiMapLiveData

class LocationSearchViewModel(application: Application) : BaseViewModel(application) {

    val queryInput = LiveMapData<String>()

    /**
     * Recomputed on every request update; a request with no origin maps to a null name.
     */
    val originName: LocationLiveData<String> = LocationLiveData<String>().apply {
        addSource(
            LiveDataTransforms.map(ConnectionRequestStores.shared.liveRequest) { request: ActiveConnectionHolder -> request.origin?.name },
            MediatorValueUpdater(this)
        )
    }
    val destinationName: LocationLiveData<String> = LocationLiveData<String>().apply {
        addSource(
            LiveDataTransforms.map(ConnectionRequestStores.shared.liveRequest) { request: ActiveConnectionHolder -> request.destination?.name },
            MediatorValueUpdater(this)
        )
    }
    val originNameView: LocationLiveData<String> = originName
    val destinationNameView: LocationLiveData<String> = destinationName
    val originLocation = LiveDataTransforms.map(ConnectionRequestStores.shared.liveRequest) { request: ActiveConnectionHolder -> request.origin }
    val destinationLocation = LiveDataTransforms.map(ConnectionRequestStores.shared.liveRequest) { request: ActiveConnectionHolder -> request.destination }

    /**
     * Converts the position flow into LiveData, and each SuggestionItem built below receives this
     * same instance.
     */
    val locationProvider = FlowConversions.toLiveData(PositioningProviderFactory.positionFlow(application), 2000L, 1)

    val connectionRequestHistory: HistoryRepository<ActiveConnectionHolder> = History.getConnectionRequestHistory()
    /**
     * Sorts the history with HistoryItemComparator and keeps only the head, so this emits one
     * item, or null when the history is empty.
     */
    val recentConnections = LiveDataTransforms.map(
        LiveDataTransforms.map(connectionRequestHistory.liveItems) { items: List<HistoryItem<ActiveConnectionHolder>> ->
            items.sortedWith(HistoryItemComparator())
        }
    ) { items: List<HistoryItem<ActiveConnectionHolder>> -> items.firstOrNull() }
    /**
     * Read only when a suggestion list arrives, so each item is stamped with the query current at
     * that moment; changing it later leaves existing items as they are.
     */
    var currentQuery: String? = null

    val locationHistory: HistoryRepository<SmartLocation> = History.getLocationHistory()
    val locationHistoryItems: LiveData<List<HistoryItem<SmartLocation>>> = locationHistory.liveItems
    /**
     * Online mode is the inverse of the offline setting, read once at construction. FeatureConfig
     * is loaded before the provider is built, and the provider is enabled right after creation.
     */
    val locationSuggester: LocationSuggestionProvider = run {
        val app = getApplication<Application>()
        val online = !AppSettingsManager.getInstance().isOfflineMode
        FeatureConfig.current.load()
        LocationSuggestionProvider(app, online, false, null, null, false).apply { enabled = true }
    }
    val suggestionItems: LocationLiveData<List<SuggestionItem>> = LocationLiveData<List<SuggestionItem>>().apply {
        // Every suggestion update replaces the whole list with freshly built SuggestionItems; no
        // item is reused from the previous list.
        addSource(LiveDataTransforms.map(locationSuggester.suggestions) { suggestions: SuggestionList ->
            suggestions.map { suggestion: Suggestion ->
                SuggestionItem(
                    getApplication<Application>(),
                    suggestion.location,
                    false,
                    locationProvider
                ).apply {
                    query = currentQuery
                }
            }
        }, this::setValue)
    }
    val suggestionItemsView: LocationLiveData<List<SuggestionItem>> = suggestionItems

    val isLoading: LocationLiveData<Boolean> = LocationLiveData<Boolean>().apply {
        addSource(locationSuggester.loading, this::setValue)
    }

    /**
     * Falls back to the query text when the provider message is null, so a null message with query
     * "abc" yields "abc"; if both are null the result is null.
     */
    val errorMessage: LiveData<CharSequence?> =
        multiMapLiveData(locationSuggester.errorMessage, queryInput) { message: CharSequence?, query: String? -> message ?: query }

    /**
     * Both start out holding an Event wrapping false.
     */
    val navigateBackEvent: LiveMapData<Event<Boolean>> = LiveMapData(Event(false))
    val showErrorEvent: LiveMapData<Event<Boolean>> = LiveMapData(Event(false))

    val navigateBack: LiveMapData<Event<Boolean>> = navigateBackEvent
    val showError: LiveMapData<Event<Boolean>> = showErrorEvent

    val progressVisible = LiveMapData(false)
    val progressVisibleView: LiveMapData<Boolean> = progressVisible


    /**
     * Starts out holding an Event wrapping null.
     */
    val selectedHistoryEvent = LiveMapData<Event<ActiveConnectionHolder?>>(Event(null))
    val selectedHistory: LiveMapData<Event<ActiveConnectionHolder?>> = selectedHistoryEvent

}
