/*
 * A map screen fragment that adds a trip planner flyout on top of the base map screen, driven by a
 * PlannerConfiguration that comes either from setConfiguration or from the fragment arguments
 * decoded in onCreate. observeViewModel builds the RequestActions shared with the planner flyout
 * provider, then reacts to tripSearchActive by switching the auto start mode, consuming an initial
 * request mode once and calling applyPlannerConfiguration. applyPlannerConfiguration decides
 * whether to select a location, zoom, or open the planner flyout. showPlannerFlyout fades out the
 * trip search button and opens the flyout after a short delay. headerViewModel (onAttach) and
 * plannerConfiguration (onCreate) must exist before observeViewModel runs.
 */
package talnolor

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.navigationactions.ConnectionSearch
import de.talnolor.map.viewmodel.MapStateListenerAdapter
import de.talnolor.map.viewmodel.set
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.flyout.ConnectionHistoryFlyoutProvider
import de.talnolor.maps.flyout.Flyout
import de.talnolor.maps.flyout.FlyoutViewProvider
import de.talnolor.maps.flyout.MapPlannerFlyoutProvider
import de.talnolor.tracking.Webbug
import de.talnolor.utils.Dimension
import de.talnolor.utils.DimensionRect
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.ViewUtils

class MapPlannerFragment : MapScreenFragment(), PlannerNavigator {

    lateinit var headerViewModel: HeaderViewModel
    lateinit var requestActions: RequestActions
    lateinit var plannerConfiguration: PlannerConfiguration

    var tripSearchButton: View? = null

    val historyFlyoutProvider by lazy {
        ConnectionHistoryFlyoutProvider(
            requireActivity(),
            provideTalnolorViewNavigation(this),
            TmtClickHandler(this),
            HistoryDismissHandler(this)
        )
    }
    /**
     * Makes sure that later non-initial emissions of tripSearchActive start a request only once
     * per fragment instance.
     */
    var requestStarted = false

    override fun setupFlyout(configuration: MapConfiguration, flyout: Flyout) {
        // The initial state is stored before the base setup runs, and flyoutState is only seeded
        // when it is still empty, so an existing state is not overwritten.
        if (MainConfig.instance.getBoolean("MAP_PLANNER_USE_SIMPLIFIED_FLYOUT", true)) {
            val model = viewModel
            val initialState = MapStateWrapper(MapState.Initial)
            model.initialFlyoutState = initialState
            if (model.flyoutState.value == null) {
                model.flyoutState.set(initialState)
            }
        }
        super.setupFlyout(configuration, flyout)
    }

    override fun observeViewModel(mapConfiguration: MapConfiguration) {
        // This is only the starting mode; the tripSearchActive observer below overwrites it on
        // every emission.
        val autoRequestMode =
            if (mapConfiguration.isTripSearchEnabled()) MainConfig.AutoStartMode.MANUAL_ONLY else MainConfig.AutoStartMode.AUTOMATIC_START

        // Created before the base observation because createPlannerFlyoutProvider and
        // onPermissionResult read it without an initialization check.
        requestActions = RequestActions(
            headerViewModel,
            this,
            parentFragmentManager,
            autoRequestMode,
            requireActivity(),
            provideTalnolorViewNavigation(this),
            "MapPlanner"
        )

        super.observeViewModel(mapConfiguration)

        tripSearchButton = mapLayout.findViewById<View>(R.id.button_map_trip_search)?.also {
            // The button stays hidden (alpha 0) while the planner flyout is open and is visible
            // when the flyout is closed or shows other content.
            val isPlannerVisible = flyout?.state == Flyout.State.CLOSED || flyout?.viewProvider !is MapPlannerFlyoutProvider
            it.alpha = if (isPlannerVisible) 1f else 0f
        }

        viewModel.tripSearchActive.observe(viewLifecycleOwner) { isTripSearch ->
            if (isTripSearch == true) {
                requestActions.autoStartMode = MainConfig.AutoStartMode.MANUAL_ONLY // Never auto start.
            } else {
                requestActions.autoStartMode = MainConfig.AutoStartMode.AUTOMATIC_START // Always auto start.

                // Only the first request uses the stored mode: 100 puts the current position in
                // start, 200 clears the target, and any other value only refreshes. The mode is
                // then set to null, so applyPlannerConfiguration below does not also treat it as
                // an option index. isInitialRequest is cleared even when no mode was stored.
                if (plannerConfiguration.isInitialRequest) {
                    plannerConfiguration.requestMode?.toInt()?.let {
                        val requestState = requestActions.requestState
                        when (it) {
                            100 -> requestState.value = requestState.value.copy(
                                start = LocationUtils.createCurrentPosition(requestActions.context)
                            )
                            200 -> requestState.value = requestState.value.copy(target = null)
                        }
                        plannerConfiguration.requestMode = null
                        requestActions.refresh()
                    }
                    plannerConfiguration.isInitialRequest = false
                } else if (!requestStarted) {
                    requestActions.startRequest()
                    requestStarted = true
                }
            }

            // Runs for every emission, including when trip search is active.
            applyPlannerConfiguration()
        }

        viewModel.mapStateListener = MapStateListenerAdapter(MapPlannerStateListener(this))
    }

    override fun dismissStaleFlyout(): Boolean {
        // This can be called before observeViewModel has created requestActions.
        if (::requestActions.isInitialized) {
            requestActions.cancelValidation()
        }
        return super.dismissStaleFlyout()
    }

    override fun createHistoryFlyoutProvider(): FlyoutViewProvider {
        return historyFlyoutProvider
    }

    override fun createPlannerFlyoutProvider(): FlyoutViewProvider {
        val flyoutProvider = MapPlannerFlyoutProvider(requireContext(), headerViewModel)
        flyoutProvider.requestActions = requestActions
        // requestRootView is nullable, so the actions are only attached when that view exists.
        flyoutProvider.requestRootView?.setActions(requestActions)

        flyoutProvider.onClose = {
            viewModel.flyoutInsets.set(DimensionRect.zero)

            // Show the trip search button again after a short delay.
            tripSearchButton?.apply {
                // Delays the fade-in by 150 ms after the planner closes.
                postDelayed(FadeInRunnable(this), 150L)
            }
        }

        // The handler removes itself, so the stored request mode is applied only on the first
        // ready callback.
        flyoutProvider.onReady = {
            flyoutProvider.onReady = null
            if (this@MapPlannerFragment.plannerConfiguration.openPlanner) {
                applyStoredRequestMode()
            }
        }

        return flyoutProvider
    }

    override fun showFlyout(state: MapStateWrapper?) {
        super.showFlyout(state)

        // Show the trip search button again after a short delay unless the planner is shown.
        if (state != null && state.mapState !is MapState.Planner) {
            tripSearchButton?.apply {
                postDelayed(FadeInRunnable(this), 150L)
            }
        }

        // Manually update the bottom offset once the flyout has been laid out.
        val flyoutProvider = flyout?.viewProvider
        if (flyoutProvider != null) {
            // This is a one-shot listener that removes itself on the first layout change. The
            // bottom padding is the flyout content height plus haf_medium plus the drop-down
            // button height (0 when absent), e.g. 600 px + 48 px + the resource value. Padding is
            // only changed when mapPadding already has a value, and its left, top and right are
            // kept.
            flyoutProvider.contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    leftWas: Int,
                    topWas: Int,
                    rightWas: Int,
                    bottomWas: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    val dropDownButton = flyoutProvider.dropDownButton
                    val bottom =
                        Dimension.FromPx(view.measuredHeight) + Dimension.FromResource(R.dimen.haf_medium) + Dimension.FromPx(
                            dropDownButton?.measuredHeight ?: 0
                        )
                    viewModel.mapPadding.value?.also { viewModel.setMapPadding(it.left, it.top, it.right, bottom) }
                }
            })
        }
    }

    override fun openNavigation() {
        Webbug.trackEvent("show-mapplanner-pressed")

        // Clears any selection before the planner opens.
        if (viewModel.selection.value != null) {
            viewModel.select(null)
        }

        showPlannerFlyout()
    }

    fun showPlannerFlyout() {
        // While the history flyout is shown, the planner is not opened; only a pending openPlanner
        // request mode is applied.
        if (flyout?.viewProvider is ConnectionHistoryFlyoutProvider) {
            if (this.plannerConfiguration.openPlanner) {
                applyStoredRequestMode()
            }
            return
        }

        tripSearchButton?.also { ViewUtils.fadeOut(it) }
        // The flyout state is checked 130 ms after the fade-out starts, not at call time.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // Only show the planner flyout if it is not already open.
                if (flyout?.state == Flyout.State.CLOSED || flyout?.viewProvider !is MapPlannerFlyoutProvider) {
                    viewModel.showFlyout(MapState.Planner)
                } else if (this.plannerConfiguration.openPlanner) {
                    applyStoredRequestMode()
                }
            },
            130L
        )
    }

    /**
     * The auto start mode is saved and restored around the refresh. Clearing openPlanner means the
     * stored mode is applied only once.
     */
    fun applyStoredRequestMode() {
        val autoStartMode = requestActions.autoStartMode
        requestActions.refresh()
        plannerConfiguration.openPlanner = false
        // Restore the auto start mode after the refresh.
        requestActions.autoStartMode = autoStartMode
    }

    fun applyPlannerConfiguration() {
        // A value of -1 leaves the selected option unchanged; any other value becomes the selected
        // option index.
        plannerConfiguration.requestMode?.toInt()?.let {
            if (it != -1) {
                requestActions.requestOptions.selectedOption = it
                requestActions.updateOptions()
            }
        }

        // Jump into planner mode first.
        if (plannerConfiguration.openPlanner) {
            // While the planner is opened from configuration, any input may start a request.
            requestActions.autoStartMode = MainConfig.AutoStartMode.ANY_INPUT
            showPlannerFlyout()
        }

        // The flyout is revealed only when openPlanner is false, no location is pending and
        // revealPlanner is true. A pending location is selected and then cleared. zoomPosition is
        // not cleared, so it is reapplied on each call that has no location.
        var showPlannerFlyout = !plannerConfiguration.openPlanner

        // Update selected location.
        plannerConfiguration.location?.apply {
            viewModel.select(
                this,
                true,
                plannerConfiguration.zoomToLocation
            )
            plannerConfiguration.location = null
            showPlannerFlyout = false
        } ?: run {
            if (!plannerConfiguration.revealPlanner) {
                showPlannerFlyout = false
            }
            // Update map focus view.
            plannerConfiguration.zoomPosition?.also { viewModel.zoom(it) }
        }

        if (showPlannerFlyout) {
            this.showPlannerFlyout()
            plannerConfiguration.revealPlanner = false
        }
    }

    override val connectionSearch: ConnectionSearch
        get() = ConnectionSearch

    override fun setConfiguration(configuration: ScreenConfiguration) {
        // Other configuration types are wrapped in a PlannerConfiguration that keeps only their
        // id, title and icon.
        plannerConfiguration = (configuration as? PlannerConfiguration) ?: PlannerConfiguration(
            configuration.id,
            configuration.title,
            configuration.icon
        )

        // Applied immediately only once the view is started; otherwise the tripSearchActive
        // observer applies it later.
        if (view != null && viewLifecycleOwner.lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)
        ) applyPlannerConfiguration()
    }

    override fun createPlannerState() = PlannerState(1)

    override fun onPermissionResult(permissionResult: Map<String, Boolean>) {
        super.onPermissionResult(permissionResult)
        // Forwards permission results to the current position resolver when a location input
        // exists.
        requestActions.locationInput?.currentPositionResolver?.onPermissionStateChange(permissionResult)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created at attach time so it exists before observeViewModel and
        // createPlannerFlyoutProvider use it.
        headerViewModel = HeaderViewModel(requireContext()).also { it.isMapMode = true }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped when setConfiguration already ran. Otherwise the configuration is decoded from
        // the serialized argument, and a missing argument throws.
        if (!::plannerConfiguration.isInitialized) {
            plannerConfiguration = arguments?.getString("PlannerScreen.configuration")?.let {
                ConfigurationStore.Default.decodeFromString(
                    PlannerConfiguration.serializer(),
                    it
                )
            }
                ?: throw IllegalStateException("Setup must be called first!")
        }
    }

    override fun onResume() {
        super.onResume()
        Webbug.trackScreen(requireActivity(), "mapplanner")
    }
}
