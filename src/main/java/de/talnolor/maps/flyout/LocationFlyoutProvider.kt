/*
 * Holds a flyout's location; each assignment refreshes at once and, unless the location already
 * has details or is an address or coordinate, fetches details on the main scope, swaps them in and
 * refreshes again.
 */
package de.talnolor.maps.flyout

import android.view.View
import androidx.fragment.app.FragmentActivity
import de.talnolor.map.viewmodel.MapViewModel
import talnolor.Location
import talnolor.LocationFetcher
import talnolor.LocationKind
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class LocationFlyoutProvider(context: FragmentActivity, location: Location, private val mapViewModel: MapViewModel) : FlyoutViewProvider(context) {

    var loadingView: View? = null

    private var fetchJob: Job? = null

    var location = location
        set(value) {
            field = value
            refresh()

            // A cancelled job never reaches its own final hide, so the setter hides loadingView
            // itself; cancelling also keeps a stale result from overwriting the new location.
            if (fetchJob?.isActive == true) {
                fetchJob?.cancel()
                loadingView?.visibility = View.GONE
            }

            if (value.hasDetails || (value.type == LocationKind.ADDRESS || value.type == LocationKind.COORDINATE)) {
                return
            }

            fetchJob = MainScope().launch {
                loadingView?.visibility = View.VISIBLE

                // Started before the fetch and awaited after it, so the result is applied no
                // earlier than 250 ms after launch; for example, a 100 ms fetch still waits until
                // 250 ms.
                val delayAsync = async { delay(250L) }
                val currentMapZoom = mapViewModel.zoom.value?.toInt()

                var fetchedDetailLocation = LocationFetcher.fetchDetails(
                    context,
                    value,
                    currentMapZoom,
                    true
                )

                delayAsync.await()

                fetchedDetailLocation.onSuccess {
                    // Writes the backing field directly, so no new fetch starts; on failure the
                    // location stays as it was.
                    field = it
                    refresh()
                }

                loadingView?.visibility = View.GONE
            }
        }

    abstract fun refresh()

}
