/*
 * Keeps an activity, a permission launcher and the map view model for quick-walk requests. A
 * QuickWalkRequestJob blocks in run on a one-shot latch. It resolves the current position,
 * searches connections from there to the destination, and puts the first result on the map with
 * its first route section highlighted. The latch is released by whichever callback ends the
 * attempt: a failed or cancelled lookup, an error, or any search event. run then clears the
 * loading state.
 */
package talnolor

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.MapViewModelUtils
import de.talnolor.maps.data.MapData
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.DateTimeUtils
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch

class QuickWalkManager(activity: FragmentActivity, activityResultLauncher: ActivityResultLauncher<Array<String>>, mapViewModel: MapViewModel) {
    private val mapViewModel: MapViewModel
    private val activity: ComponentActivity
    private val activityResultLauncher: ActivityResultLauncher<Array<String>>
    private var quickWalkJob: QuickWalkRequestJob? = null

    init {
        this.activity = activity
        this.activityResultLauncher = activityResultLauncher
        this.mapViewModel = mapViewModel
    }

    /**
     * Acts as its own position callback and search listener. Because the latch count is 1, the
     * first countDown ends run and later ones have no effect.
     */
    private class QuickWalkRequestJob(private val activity: ComponentActivity, private val destination: Location, private val mapViewModel: MapViewModel,
                                      activityResultLauncher: ActivityResultLauncher<Array<String>>) : LocationRequestCallback(), Runnable, ConnectionSearchListener {
        private val currentPositionResolver: CurrentPositionResolver
        // Released once the position lookup or the connection search has finished
        private val latch: CountDownLatch
        private var searchService: ConnectionSearchService? = null
        /**
         * When true, callbacks skip the search and the display but still release the latch.
         */
        private var cancelled = false

        init {
            val permissionSettingsDialog = PermissionSettingsDialog(activity)
            // The resolver reports to this job with id 0 and shows no dialogs, so failures surface
            // only as map notifications from onLocation and onError.
            currentPositionResolver = CurrentPositionResolver(activity, activityResultLauncher, permissionSettingsDialog, this, 0).setShowWaitDialog(false).setShowErrorDialog(false)
            latch = CountDownLatch(1)
        }

        override fun onLocation(id: Int, location: Location?) {
            if (location == null) {
                mapViewModel.showNotification(R.string.haf_map_notification_quick_walk_error)
                // No position means no search, so the latch must be released here or run would
                // wait forever.
                latch.countDown()
                return
            }
            if (!cancelled) {
                val request: ActiveConnectionHolder = ActiveConnectionHolder(location, destination, DateTimeUtils.nowAsSystemDateTime(), requestId = "RQ_QUICK_WALK")
                val service = ConnectionSearchService(ConnectionSearchRequestFactory.create(activity), request)
                searchService = service
                service.addListener(this)
                // The latch stays held here; it is released only when onConnectionsChanged fires.
                service.search()
            } else {
                latch.countDown()
            }
        }

        override fun onError(error: RequestError) {
            latch.countDown()
            mapViewModel.showNotification(R.string.haf_map_notification_quick_walk_error)
        }

        override fun onConnectionsChanged(event: ConnectionSearchEvent, connections: ConnectionList?) {
            // Only a SEARCH event with a non-empty list updates the map, but every event releases
            // the latch below.
            if (!cancelled && event == ConnectionSearchEvent.SEARCH && connections != null && !connections.isEmpty()) {
                mapViewModel.select(null)
                val connection: Connection = CollectionUtil.first(connections)
                // Adding and zooming run in viewModelScope, so they can finish after run has
                // already returned.
                mapViewModel.viewModelScope.launch {
                    val mapData: MapData? = mapViewModel.addToMapAsync(connection).await()
                    if (mapData != null) {
                        mapViewModel.zoom(mapData)
                    }
                }
                // The highlight is emitted only when the first section is a RouteSection.
                val section = CollectionUtil.firstOrNull(connection.sections) as? RouteSection
                if (section != null) {
                    MapViewModelUtils.emit(mapViewModel.highlightEvents, ConnectionHighlight(connection, section, true, true, true))
                }
            }
            latch.countDown()
        }

        override fun run() {
            mapViewModel.setLoading(true)
            // The lookup runs on another thread while this thread blocks on the latch.
            currentPositionResolver.startOnNewThread()
            try {
                latch.await()
            } catch (e: InterruptedException) {
                val service = searchService
                if (service != null) {
                    service.job.cancel()
                }
            } finally {
                // The loading indicator is cleared on every exit path, including interruption.
                mapViewModel.setLoading(false)
            }
        }

        override fun onCancel() {
            // A cancelled lookup releases the latch without showing a notification.
            latch.countDown()
        }
    }
}
