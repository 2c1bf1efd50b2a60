/*
 * Turns taps on the mobility map flyout's buttons into app actions for the stored location. It can
 * open a station board, toggle a reachability overlay, set the location as start, destination or
 * via, toggle the live map station filter, load a quick walk, or show tariffs. Route input goes
 * through one path: take the model's routeInputListener, or else its default listener, and post a
 * runnable to the UI thread. The reachability handler is created on first use and kept in a field,
 * so the same instance is later hidden. A legend callback is told about each reachability toggle.
 */
package de.talnolor.maps.flyout

import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.data.history.History
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.updateValue
import de.talnolor.maps.component.MapComponent
import de.talnolor.tracking.Webbug
import de.talnolor.utils.AppUtils
import de.talnolor.utils.DateTimeUtils
import talnolor.ConnectionRequestStore
import talnolor.DismissClickListener
import talnolor.Location
import talnolor.NavigationUtils
import talnolor.OpenViaSearchListener
import talnolor.QuickWalkManager
import talnolor.ReachabilityHandler
import talnolor.RouteInputRunnable
import talnolor.StartLocationRunnable
import talnolor.StationBoardScreen
import talnolor.TariffNavigator
import talnolor.ViaLocationRunnable
import talnolor.ViewNavigation

class MobilityMapFlyoutClickListener(
    activity: FragmentActivity,
    private val viewNavigation: ViewNavigation,
    private val mapComponent: MapComponent,
    private val mapViewModel: MapViewModel,
    private val quickWalkHandler: QuickWalkManager?,
    private var location: Location?
) : View.OnClickListener {

    /**
     * Held as a ComponentActivity. It is the context for the ReachabilityHandler, the via-limit
     * dialog and the TariffNavigator.
     */
    private val activity: ComponentActivity = activity

    /**
     * Told the new reachability state after every reachability toggle, whether it was switched on
     * or off.
     */
    var legendListener: ReachabilityCallback? = null
    /**
     * Created on the first enable and reused afterwards. While it is still null, a disable only
     * skips hide().
     */
    private var reachabilityHandler: ReachabilityHandler? = null

    /**
     * Passed to the reachability handler on each show, so it must be set before the button is
     * pressed to take effect.
     */
    var reachabilityListener: ReachabilityHandler.Callback? = null

    /**
     * Either argument may be null, and only the non-null ones are applied. If neither the
     * routeInputListener nor the default listener exists, nothing happens.
     */
    fun setRoutePoints(start: Location?, target: Location?) {
        // A location with a mainLocation is replaced by it; otherwise the location itself is used.
        // Null stays null.
        val startPos = start.let { it?.mainLocation ?: it }
        val targetPos = target.let { it?.mainLocation ?: it }

        // Non-null when at least one of the two points is set. If both are null, the whole method
        // does nothing.
        val point = startPos ?: targetPos

        if (point != null) {
            val viewModel = mapViewModel
            if (startPos != null) {
                (viewModel.routeInputListener ?: viewModel.defaultRouteInputListener)?.let { routeInput ->
                    AppUtils.runOnUiThread(
                        StartLocationRunnable(
                            routeInput,
                            startPos
                        )
                    )
                }
            }
            // The start and target each post their own runnable, so passing both points queues two
            // separate UI-thread updates.
            if (targetPos != null) {
                (viewModel.routeInputListener ?: viewModel.defaultRouteInputListener)?.let { routeInput ->
                    AppUtils.runOnUiThread(
                        RouteInputRunnable(
                            1,
                            routeInput,
                            targetPos
                        )
                    )
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_map_flyout_mobilitymap_stboard -> {
                // Needs a non-null location here; the !! throws otherwise. The resolved main
                // location is both stored in History and used for the station board.
                val pos = location!!.let { it.mainLocation ?: it }
                History.add(pos)
                // The config flag defaults to true, which passes a null time. Only when the flag
                // is false is the current system time sent with the screen.
                val time = if (!MainConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
                    DateTimeUtils.nowAsSystemDateTime()
                } else null
                NavigationUtils.showScreen(viewNavigation, StationBoardScreen(pos, time, true), true, false, false)
                Webbug.trackEvent("mapflyout-stationboard-pressed")
            }
            R.id.button_map_flyout_mobilitymap_reachability -> {
                // The new state is the inverse of the button's current selection. For example, a
                // button that is not yet selected gives true and enables reachability.
                val isSelected = !view.isSelected
                if (isSelected) {
                    Webbug.trackEvent("mapflyout-reachability-enabled")
                    view.isSelected = true
                    // Built lazily and stored before show(), so a later disable hides this same
                    // instance.
                    val handler = reachabilityHandler ?: ReachabilityHandler(
                        activity,
                        mapViewModel,
                        mapComponent
                    ).also { reachabilityHandler = it }
                    handler.show(
                        location,
                        reachabilityListener
                    )
                } else {
                    Webbug.trackEvent("mapflyout-reachability-disabled")
                    view.isSelected = false
                    reachabilityHandler?.hide()
                }
                // Runs in both branches, so the legend always matches the button's selection
                // state.
                legendListener?.setReachabilityEnabled(isSelected)
            }
            R.id.button_map_flyout_mobilitymap_as_destination -> {
                val loc = location
                setRoutePoints(null, loc)
                Webbug.trackEvent("mapflyout-destination-pressed")
            }
            R.id.button_map_flyout_mobilitymap_as_start -> {
                val loc = location
                setRoutePoints(loc, null)
                Webbug.trackEvent("mapflyout-start-pressed")
            }
            R.id.button_map_flyout_mobilitymap_as_via -> {
                val loc = location
                val request = ConnectionRequestStore.getInstance()
                // Finds the first empty via slot. It is -1 when every slot is filled.
                val index = request.vias.indexOf(null)
                if (index > -1) {
                    val viewModel = mapViewModel
                    (viewModel.routeInputListener ?: viewModel.defaultRouteInputListener)?.let { routeInput ->
                        AppUtils.runOnUiThread(ViaLocationRunnable(routeInput, loc, index))
                    }
                } else {
                    // Reached only when no via slot is free. The location is not added; instead a
                    // dialog built from the via-count-exceeded strings is shown.
                    val builder = AlertDialog.Builder(activity)
                    builder.e(R.string.haf_via_count_exceeded_title)
                    builder.b(R.string.haf_via_count_exceeded_descr)
                    builder.c(R.string.haf_ok, DismissClickListener())
                    builder.d(R.string.haf_via_count_exceeded_btn_to_search, OpenViaSearchListener(this))
                    builder.a().show()
                }
                Webbug.trackEvent("mapflyout-via-pressed")
            }
            R.id.button_map_flyout_mobilitymap_livemap_filter -> {
                // If the filter value is still null, the click is ignored, and neither the model
                // nor the button changes.
                if (mapViewModel.liveMapStationFilter.value != null) {
                    val enabled = !mapViewModel.liveMapStationFilter.value!!
                    mapViewModel.liveMapStationFilterInput.updateValue(enabled)
                    mapViewModel.showMessage(
                        if (enabled) R.string.haf_descr_map_livemap_stationfilter_on
                        else R.string.haf_descr_map_livemap_stationfilter_off
                    )
                    mapViewModel.mapConfiguration.value?.let { configuration ->
                        val liveMapConfiguration = configuration.liveMapConfiguration
                        // The button's selection mirrors the new filter state only when the live
                        // map configuration has a station filter and asks for the button to be
                        // highlighted.
                        if (liveMapConfiguration != null && liveMapConfiguration.hasStationFilter && liveMapConfiguration.highlightFilterButton) {
                            view.isSelected = enabled
                        }
                    }
                }
            }
            else -> {
                // The early return ends handling once a quick walk is loaded. With no quick walk
                // handler, control falls through to the tariff check, which does not match this
                // id.
                if (view.id == R.id.button_map_flyout_mobilitymap_quickwalk) {
                    val quickWalkHandler = quickWalkHandler
                    if (quickWalkHandler != null) {
                        Webbug.trackEvent("mapflyout-quickwalk-pressed")
                        quickWalkHandler.loadQuickWalk(location)
                        return
                    }
                }
                if (view.id == R.id.button_map_flyout_mobilitymap_tariffs) {
                    // forLocation may return null, in which case nothing is shown.
                    TariffNavigator(activity, viewNavigation).forLocation(location)?.show()
                }
            }
        }
    }

    /**
     * Declared as a fun interface so callers can assign a lambda to legendListener.
     */
    fun interface ReachabilityCallback {
        fun setReachabilityEnabled(enabled: Boolean)
    }
}
