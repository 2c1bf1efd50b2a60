/*
 * Shows the locations of a map cluster as a list at the bottom of a flyout. The list is built
 * once, when the bottom view is first requested. Tapping a row selects that location in the map
 * view model. After the flyout is added, the device position is streamed into the adapter so the
 * rows can reflect it.
 */
package de.talnolor.maps.flyout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.positioning.PositioningProviderFactory
import talnolor.Location
import talnolor.LocationListItem
import talnolor.PositionListAdapter
import kotlinx.coroutines.launch

class ClusterFlyoutProvider(
    context: Context,
    private val mapViewModel: MapViewModel,
    private val clusteredLocations: List<Location>
) : FlyoutViewProvider(context) {

    /**
     * Row taps count as user selections of an embedded item and zoom the map to level 20.
     */
    private val adapter = PositionListAdapter(context) { clickedLocation ->
        mapViewModel.select(
            clickedLocation = clickedLocation, fromUser = true, embeddedItemSelected = true,
            zoom = 20f
        )
    }

    override val priority: Int = 2

    /**
     * Inflated lazily on the first getBottomView call, so the rows are filled only once.
     */
    private val contentView by lazy {
        val layout = R.layout.haf_flyout_cluster
        View.inflate(context, layout, null).apply {
            findViewById<RecyclerView>(R.id.list_cluster_locations).adapter = adapter
            adapter.setItems(clusteredLocations.map { LocationListItem(it, context, true) })
        }
    }

    override fun getFragment(): Fragment? = null

    override fun createContentView(container: ViewGroup): View? = null

    override fun getHeaderView(): View? = null

    override fun getBottomView(): View = contentView

    override fun isAlwaysVisible(): Boolean = false

    override fun onFlyoutAdded(owner: LifecycleOwner) {
        // Collection stops when the lifecycle drops below STARTED and restarts on a fresh flow
        // each time it is started again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                PositioningProviderFactory.positionFlow(context).collect { currentLocation ->
                    adapter.setCurrentPosition(currentLocation)
                    // Every row is rebound after each position update.
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

}
