/*
 * Provides a fixed, non-draggable flyout listing the locations emitted by a
 * MobilityMapLocationFlyoutProvider, whose selectedLocation is set from the adapter callback.
 * onFlyoutAdded observes the list with this provider as lifecycle owner and, while started, feeds
 * current positions into the adapter. createContentView inflates the list once and reuses that
 * view on later calls.
 */
package de.talnolor.maps.flyout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.positioning.PositioningProviderFactory
import de.talnolor.utils.ViewUtils
import talnolor.LiveDataTransformations
import talnolor.Location
import talnolor.MobilityMapLocationFlyoutProvider
import talnolor.PositionListAdapter
import kotlinx.coroutines.launch

class LocationListFlyoutProvider(activity: FragmentActivity, private val mapViewModel: MapViewModel, mobilityMapLocationFlyoutProvider: MobilityMapLocationFlyoutProvider) : FlyoutViewProvider(activity) {

    private var listView: View? = null
    private val adapter = PositionListAdapter(activity) { _, position: Location -> mobilityMapLocationFlyoutProvider.selectedLocation = position }
    /**
     * Each list emitted by locations is wrapped in a new MutableLiveData that holds that list.
     */
    private val positionLiveData = LiveDataTransformations.switchMap(mobilityMapLocationFlyoutProvider.locations) { positions: List<Location> ->
        MutableLiveData(positions)
    }

    /**
     * Although it is lazy, maxExpandHeightConstraint reads it during initialisation, so the
     * resource is looked up at construction.
     */
    private val expandHeight = lazy {
        activity.resources.getDimensionPixelSize(R.dimen.haf_map_location_providers_max_height)
    }

    /**
     * Inflated without a parent on the first bottomView access; later accesses return the same
     * view.
     */
    private val footerView = lazy {
        LayoutInflater.from(activity).inflate(R.layout.haf_map_list_flyout_provider_no_service, null)
    }

    override val headerView: View? // no header
        get() = null

    override val bottomView: View
        get() = footerView.value

    override val isAlwaysVisible: Boolean
        get() = true

    override val maxExpandHeightConstraint: Flyout.ExpandHeightConstraint =
        Flyout.ExpandHeightConstraint.ExpandHeightPixels(expandHeight.value)

    override val state: Int
        get() = 4

    override fun onFlyoutAdded(owner: LifecycleOwner) {
        super.onFlyoutAdded(owner)
        // If createContentView has not run yet, listView is null and only the adapter is updated;
        // a null or empty list shows the error text.
        positionLiveData.observe(this, androidx.lifecycle.Observer { data: List<Location>? ->
            val textErrorMessageView = listView?.findViewById<TextView>(R.id.text_error_message)
            textErrorMessageView?.visibility = if (data == null || data.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(data)
        })
        lifecycleScope.launch {
            // Collection restarts each time the lifecycle reaches STARTED and is cancelled when it
            // drops below; every row is rebound for each new position.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                PositioningProviderFactory.currentPositions(context).collect {
                    adapter.currentPosition = it
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun createContentView(parent: ViewGroup): View {
        val stored = listView
        // When ViewUtils.stripFromParent returns the stored view, that view is reused, so the
        // adapter binding and the error-text lookup stay on one view.
        if (stored != null) {
            val output = ViewUtils.stripFromParent(stored)
            if (output != null) {
                return output
            }
        }

        // The parent only supplies layout params here; with attachToRoot false, the caller adds
        // the view.
        val view = LayoutInflater.from(context).inflate(R.layout.haf_map_list_fragment, parent, false)
        val listStation = view.findViewById<RecyclerView>(R.id.list_map_station)
        listStation.adapter = adapter
        listView = view
        return view
    }

    /**
     * attachTo passes this value to flyout.setDraggable.
     */
    override val isDraggable: Boolean
        get() = false

    override fun getFragment(): Fragment? {
        return null
    }

}
