/*
 * Lists recent connection requests in a flyout that is always visible. When enabled in the config,
 * nearby entries appear above them. The history view models and the nearby list are merged into
 * one MediatorLiveData that feeds the adapter, and any change to either source rebuilds the whole
 * list from the latest value of both. onFlyoutAdded wires the sources and requests the last known
 * location, and trackClosed detaches the sources, so the two may run repeatedly.
 */
package de.talnolor.maps.flyout

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.data.history.History
import de.talnolor.data.history.SmartLocationCandidate
import de.talnolor.data.history.viewmodels.HeaderHistoryViewModel
import de.talnolor.data.history.viewmodels.HistoryViewModel
import de.talnolor.positioning.LocationServiceFactory
import de.talnolor.utils.livedata.observeEvent
import talnolor.AlertCallback
import talnolor.AlertHandler
import talnolor.ConnectionRequestHistoryItem
import talnolor.Dismissable
import talnolor.HistoryBottomViewInitializer
import talnolor.HistoryContentViewInitializer
import talnolor.HistoryDataObserver
import talnolor.HistoryItemAdapter
import talnolor.HistoryItemsProvider
import talnolor.HistoryNavigationClickListener
import talnolor.LiveMapData
import talnolor.NearbyHistoryLocationCallback

@SuppressLint("InflateParams")
class ConnectionHistoryFlyoutProvider(
        context: FragmentActivity,
        talnolorViewNavigation: Dismissable,
        private val onPickDestinationClicked: () -> Unit,
        private val onTmtClick: (SmartLocationCandidate) -> Unit
) : FlyoutViewProvider(context) {

    /**
     * Read from the app config once per instance; the default of false leaves the nearby section
     * out entirely.
     */
    private val showNearby = MainConfig.instance.getBoolean("MAP_PLANNER_SHOW_NEARBY_FAVORITES", false)

    /**
     * Clicks navigate through the given Dismissable, and data changes are reported back with this
     * provider.
     */
    private val adapter = HistoryItemAdapter().apply {
        setOnClickedListener(HistoryNavigationClickListener(talnolorViewNavigation))
        registerAdapterDataObserver(HistoryDataObserver(this@ConnectionHistoryFlyoutProvider))
    }

    /**
     * Backed by the connection request history, with the connection hint text set for the empty
     * view.
     */
    private val historyData: HistoryItemsProvider<ConnectionRequestHistoryItem> = HistoryItemsProvider(
        HistoryItemsProvider.Builder(History.getConnectionRequestHistory()).apply {
            setEmptyViewTextResource(R.string.haf_history_connections_hint)
        }
    )

    private val nearbyHeader = HeaderHistoryViewModel(R.string.haf_connection_nearby_flyout_title)
    private val historyHeader = HeaderHistoryViewModel(R.string.haf_connection_history_flyout_title)

    lateinit var recyclerView: RecyclerView

    /**
     * Merged list of headers and rows; its value is only ever produced by buildItems.
     */
    private val items = MediatorLiveData<List<HistoryViewModel>>()

    private val contentView by lazy(HistoryContentViewInitializer(context, this))
    private val footerView by lazy(HistoryBottomViewInitializer(context, this))

    private val timeoutMs = 3000
    private val maxItems = 3
    private val nearbyItems = LiveMapData<List<HistoryViewModel>>()
    private val historyItems get() = historyData.viewModels

    override val priority: Int = 4

    override fun getFragment(): Fragment? = null

    override fun isAlwaysVisible(): Boolean = true

    override fun getHeaderView(): View? = null

    override fun getBottomView(): View = footerView

    override fun createContentView(container: ViewGroup): View? = contentView

    override fun onFlyoutAdded(owner: LifecycleOwner) {

        // A header is added only when its list is non-empty, with nearby first: no nearby items
        // and two history items give historyHeader, h1, h2.
        fun buildItems(nearby: List<HistoryViewModel>?, history: List<HistoryViewModel>?) = arrayListOf<HistoryViewModel>().apply {
            if (!nearby.isNullOrEmpty()) {
                add(nearbyHeader)
                addAll(nearby)
            }
            if (!history.isNullOrEmpty()) {
                add(historyHeader)
                addAll(history)
            }
        }

        // Observed with the provider as lifecycle owner, not the owner passed in.
        items.observe(this) { adapter.setItems(it) }

        // MediatorLiveData rejects adding the same source again with a different observer, so the
        // old one is removed first.
        items.removeSource(historyItems)
        items.addSource(historyItems) {
            // postValue hands the list to the main thread; if several posts arrive before it runs,
            // only the last is delivered.
            items.postValue(buildItems(nearbyItems.value, it))
        }

        historyData.eventItemDeleted.observeEvent(owner) { AlertHandler.handleAlertForEvent(context, it, false, AlertCallback(0)) }

        if (showNearby) {
            items.removeSource(nearbyItems)
            items.addSource(nearbyItems) {
                items.postValue(buildItems(it, historyItems.value))
            }

            // The lookup result goes to a callback that holds this provider.
            val locationService = LocationServiceFactory.getLocationService(context)
            locationService.getLastLocation(NearbyHistoryLocationCallback(this))
        }

    }

    /**
     * Detaching both sources stops rebuilds after closing, until onFlyoutAdded wires them again.
     */
    override fun trackClosed(animated: Boolean, swipedDown: Boolean) {
        super.trackClosed(animated, swipedDown)
        items.removeSource(historyItems)
        items.removeSource(nearbyItems)
    }

}
