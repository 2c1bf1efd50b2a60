/*
 * Hosts the trip-planner request form as a fragment that can stand alone or serve as the header
 * above a result list. onCreate reads the arguments and builds the shared HeaderViewModel and
 * RequestActions. onCreateView then picks a root layout, inflates the form into it, binds the
 * header view and wires the optional take-me-there bar, history tabs and smart-review view. It
 * finishes by attaching the actions and observing request, global-state and location-history
 * changes. setConfiguration defers its work to the ON_CREATE lifecycle event, so it relies on
 * requestActions having been built in onCreate.
 */
package de.talnolor.ui.planner.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.navigationactions.ConnectionSearch
import de.talnolor.data.history.History
import de.talnolor.reviews.view.SmartReviewView
import de.talnolor.tracking.Webbug
import de.talnolor.ui.draganddrop.DragAndDropLayout
import de.talnolor.ui.planner.view.ConnectionRequestHeaderView
import de.talnolor.ui.takemethere.view.TakeMeThereView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.TrackingUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.observeEvent
import talnolor.ApplyConfigurationRunnable
import talnolor.BaseFragment
import talnolor.ClearInputClickListener
import talnolor.GlobalState
import talnolor.GlobalStateObserver
import talnolor.HeaderViewModel
import talnolor.HistoryConnectionObserver
import talnolor.HistoryEditObserver
import talnolor.HistoryItemObserver
import talnolor.HistoryLocationObserver
import talnolor.HistoryRequestObserver
import talnolor.HistoryTabsHelper
import talnolor.LocationHistoryObserver
import talnolor.MapOverlay
import talnolor.MapState
import talnolor.MenuAction
import talnolor.MyTrainAsDepartureClickListener
import talnolor.NavControllerProvider
import talnolor.PlannerConfig
import talnolor.PlannerNavigator
import talnolor.Preferences
import talnolor.RequestActions
import talnolor.RequestConfiguration
import talnolor.RequestDragAndDropListener
import talnolor.RequestObserver
import talnolor.RequestScreenHandler
import talnolor.SmartReviewStateListener
import talnolor.TabSelectionObserver
import talnolor.TakeMeThereItemProvider

open class ConnectionRequestScreen : BaseFragment(), PlannerNavigator {
    override val connectionSearch: ConnectionSearch
        get() = ConnectionSearch
    /**
     * Assigned in onCreate. Any read before that throws, which is why onSaveInstanceState checks
     * isInitialized first.
     */
    private lateinit var requestActions : RequestActions
    /**
     * Non-null only after the history stub was inflated in onCreateView, so onResume skips tab
     * tracking otherwise.
     */
    private var historyTabs : HistoryTabsHelper?=null
    /**
     * Last tab reported by trackTab. onStop clears it so the next onResume reports the selected
     * tab again.
     */
    private var currentTab : String?=null
    /**
     * Read from the arguments in onCreate. When true, the expanding map, the history tabs and
     * screen tracking are all left out.
     */
    private var usedAsHeaderInResult : Boolean = false
    private lateinit var headerViewModel : HeaderViewModel
    private var rootLayout : ViewGroup?=null
    private var compactStyle = false
    /**
     * Computed on each onCreateView and decides which root layout is inflated.
     */
    private var expandingMap = false
    /**
     * Kept so onDestroyView can detach the drag-and-drop listener that onCreateView installs.
     */
    private var dragAndDropLayout : DragAndDropLayout?=null;
    private var mapOverlay : MapOverlay ?= null
    /**
     * Menu actions stay null when their preference switch is off.
     */
    private var resetInputAction : MenuAction?=null
    private var myTrainAction : MenuAction?=null

    /**
     * The observer is added now but works at ON_CREATE. AndroidX dispatches that event after the
     * fragment's onCreate has run, so requestActions exists by then. If the fragment is already
     * created, adding the observer replays ON_CREATE at once.
     */
    override fun setConfiguration(configuration: RequestConfiguration) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Removing itself first makes the configuration apply only once, even if the
                // lifecycle is later replayed.
                lifecycle.removeObserver(this)

                // A null or -1 selection leaves the current one untouched. For example, a
                // selection of 2 sets the index to 2 and then notifies the actions.
                configuration.getSelection()?.takeIf { it != -1 }?.let {
                    requestActions.selectionState.index = it
                    requestActions.onSelectionChanged()
                }
                // With no view inflated yet, the runnable is not posted.
                if (rootLayout != null) {
                    AppUtils.runOnUiThread(ApplyConfigurationRunnable(1, this@ConnectionRequestScreen))
                }
                // The search starts only when the configuration asks for it, passing along whether
                // it is forced.
                if (configuration.shouldStartSearch())
                    requestActions.start(configuration.isSearchForced())
            }})
    }

    override fun createPlannerConfig() = PlannerConfig(1)

    /**
     * The safe-call chain makes this a no-op when there is no location helper or position
     * resolver.
     */
    override fun onPermissionsResult(map: Map<String, Boolean>) {
        requestActions.locationHelper?.currentPositionResolver?.onPermissionStateChange(map)
    }

    /**
     * Sends one tracking event per tab change. For example, calling this twice with the same tab
     * sends only one event until onStop resets currentTab.
     */
    fun trackTab(tab: String) {
        if (tab != currentTab) {
            currentTab = tab
            Webbug.trackEvent("tripplanner-tab-displayed", Webbug.TrackingParam("type", TrackingUtils.getTrackingParamForTab(tab)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenHandler(RequestScreenHandler(this))

        // apply returns the bundle itself, so the search trigger is read from it next. It defaults
        // to "MANUAL_ONLY", and valueOf throws for a name that is not an AutoStartMode.
        requireArguments().apply {
            usedAsHeaderInResult = getBoolean(ARG_USED_AS_HEADER_IN_RESULT, false)
        }.getString(ARG_SEARCH_TRIGGER, "MANUAL_ONLY").let { MainConfig.AutoStartMode.valueOf(it) }.let {
            headerViewModel = HeaderViewModel(requireContext())
            // A saved scope wins, so a recreated fragment reuses its old action scope. Otherwise
            // the scope is built from the current screen's tag and back-stack id, for example tag
            // "planner" with id 3 gives "planner.3". It falls back to "connections" when there is
            // no current screen.
            val scope =
                savedInstanceState?.getString(ARG_ACTION_SCOPE)
                    ?:
                    NavControllerProvider.getNavigation(this).getCurrentScreen()?.let { screen ->
                        val backStackId = NavControllerProvider.getNavigation(this).getBackStackId()

                        "${screen.tag}.${backStackId}"
                    }
                    ?: "connections"

            requestActions = RequestActions(headerViewModel, this, requireActivity().supportFragmentManager, it, requireActivity(), NavControllerProvider.getNavigation(this), scope)
        }

        setTitle(R.string.haf_nav_title_planner)
        // Read once per creation and used in onCreateView to choose the compact form layout and
        // theme.
        compactStyle = Preferences.instance.getBoolean("REQUEST_COMPACT_STYLE", false)
        isRootScreen = true

        // The clear-input action is on by default, while the my-train action below is off by
        // default.
        if (Preferences.instance.getBoolean("CONN_REQUEST_RESET_INPUT", true)) {
            resetInputAction = addSimpleMenuAction(R.string.haf_action_clear_input, 20, ClearInputClickListener(this))
                .setShowAsActionIfRoom(false)
        }
        if (Preferences.instance.getBoolean("MY_TRAIN_SHOW_USE_AS_DEPARTURE_ACTION_MENU", false)) {
            myTrainAction = addSimpleMenuAction(R.string.haf_action_my_train_as_departure, 0, MyTrainAsDepartureClickListener(this))
                .setShowAsActionIfRoom(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The expanding map is never used when the form serves as a result header.
        expandingMap = !usedAsHeaderInResult && Preferences.instance.getBoolean("REQUEST_EXPANDING_MAP", false)

        // The expanding-map layout takes priority. Otherwise a screen shorter than the threshold
        // dimension gets the scrolling root, for example 1200 px against a 1400 px threshold.
        val layoutId =
            if (expandingMap)
                R.layout.haf_request_screen_root_expanding_map
            else
                if (resources.displayMetrics.heightPixels < resources.getDimensionPixelSize(R.dimen.haf_connection_request_scrolling_height_threshold))
                    R.layout.haf_root_layout_scrolling
                else
                    R.layout.haf_root_layout_non_scrolling
        rootLayout = inflater.inflate(layoutId, container, false) as ViewGroup
        rootLayout?.let { root ->
            val expandingLayout = root.findViewById<ViewGroup>(R.id.request_screen_container)
            // The compact style is applied to the theme before inflating, so the compact layout
            // resolves its attributes against it.
            if (compactStyle) {
                requireContext().theme.applyStyle(R.style.HaConTheme_CompactStyle, true)
                inflater.inflate(R.layout.haf_screen_connection_request_compact, expandingLayout, true)
            }
            else {
                inflater.inflate(R.layout.haf_screen_connection_request, expandingLayout, true)
            }

            dragAndDropLayout = root.findViewById(R.id.drag_and_drop_container)
            // The header view and the screen share the same view model and actions, and the
            // binding follows the view lifecycle.
            root.findViewById<ConnectionRequestHeaderView>(R.id.connection_request_header).run {
                setViewModel(headerViewModel, viewLifecycleOwner)
                requestActions.let {
                    setActions(it)
                }
            }

            // Standalone mode is simply the inverse of being a result header.
            headerViewModel.standaloneMode.value = !usedAsHeaderInResult
            headerViewModel.active = true

            dragAndDropLayout?.setDragAndDropEventListener(RequestDragAndDropListener(this))

            // && binds tighter than ||. A standalone screen needs bar mode 2, while a result
            // header needs the unified-planner switch, and both also require take-me-there to be
            // enabled. For example, a standalone screen with bar mode 1 gets false.
            val listTakeMeThereEnabled = Preferences.instance.isTakeMeThereEnabled() && (!usedAsHeaderInResult && Preferences.instance.getTakeMeThereBarMode() == 2 || usedAsHeaderInResult && Preferences.instance.getBoolean("TAKEMETHERE_BAR_IN_UNIFIED_PLANNER", false))

            // The bar may be missing from the inflated layout. When present, the bar and its
            // container are shown or hidden together.
            root.findViewById<TakeMeThereView>(R.id.list_take_me_there)?.let {
                val tmtContainer = root.findViewById<View>(R.id.tmt_container)

                ViewUtils.setVisible(it, listTakeMeThereEnabled)
                ViewUtils.setVisible(tmtContainer, listTakeMeThereEnabled)

                if(listTakeMeThereEnabled) {
                    val listener = de.talnolor.ui.history.listener.HistoryItemListener(requireContext(), parentFragmentManager, this, NavControllerProvider.getNavigation(this))
                    it.setListener(listener, TakeMeThereItemProvider(requireContext()), "tripplanner")
                }
            }

            // History tabs appear only when the arguments do not disable them and the screen is
            // standalone.
            if (!requireArguments().getBoolean(ARG_HISTORY_TABS_DISABLED, false) && !usedAsHeaderInResult) {
                root.findViewById<ViewStub>(R.id.viewstub_history)?.let { stub ->
                    stub.inflate().findViewById<View>(R.id.tabhost_history).setTag(R.id.tag_expanding_map_trans_part, true)

                    HistoryTabsHelper(this).also { tabs ->
                        historyTabs = tabs
                        // Because MapState is scoped to the fragment, it outlives view recreation.
                        // The observers below use viewLifecycleOwner, so each new view registers a
                        // fresh set.
                        val mapState = ViewModelProvider(this).get(MapState::class.java)

                        observeEvent(mapState.requestSelectedEvent, viewLifecycleOwner, HistoryRequestObserver(2, this))

                        val historyListener = de.talnolor.ui.history.listener.HistoryItemListener(requireContext(), parentFragmentManager, viewLifecycleOwner, NavControllerProvider.getNavigation(this))
                        observeEvent(mapState.historyItemSelectedEvent, viewLifecycleOwner, HistoryItemObserver(this, historyListener))
                        observeEvent(mapState.connectionSelectedEvent, viewLifecycleOwner, HistoryConnectionObserver(this))
                        observeEvent(mapState.locationSelectedEvent, viewLifecycleOwner, HistoryLocationObserver(this))

                        observeEvent(mapState.editEvent, viewLifecycleOwner, HistoryEditObserver(1, this))

                        // The tabs are set up with the actions' tab config, and the selected tab
                        // then drives TabSelectionObserver.
                        tabs.setup(viewLifecycleOwner, root, R.id.tabhost_history, requireActivity(), requestActions, requestActions.tabConfig)
                        tabs.observeSelectedTab(viewLifecycleOwner, TabSelectionObserver(this))
                    }
                }
            }

            // The review view is hidden when shown as a dialog. Otherwise it is visible only if
            // the Play Store is available, a database exists, its rules are fulfilled and its
            // target visibility is not GONE.
            root.findViewById<SmartReviewView>(R.id.view_smartreview)?.let {
                it.visibility = if (Preferences.instance.getBoolean("SMARTREVIEW_AS_DIALOG", false)) View.GONE
                    else if (it.reviewManager.let { manager ->
                            AppUtils.isPlayStoreAvailable(manager.context) && manager.database?.let { database -> manager.rules.isFulfilled(database) } == true
                        } && it.targetVisibility != View.GONE) View.VISIBLE
                    else View.GONE
                // The "displayed" event fires only when the view actually ends up visible.
                if (it.visibility == View.VISIBLE)
                    Webbug.trackEvent("smartratings-displayed")
                it.setStateChangedListener(SmartReviewStateListener(it))
            }

            // Attached only after the header and history tabs have been wired to these actions.
            requestActions.attach()

            // All three observers are tied to the view lifecycle and stop when the view is
            // destroyed.
            headerViewModel.request.observe(viewLifecycleOwner, RequestObserver(this, 1))
            GlobalState.instance.changes.observe(viewLifecycleOwner, GlobalStateObserver(2, this))
            History.locationHistory.liveItems.observe(viewLifecycleOwner, LocationHistoryObserver(this))
        }

        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dragAndDropLayout?.setDragAndDropEventListener(null)
    }

    override fun onResume() {
        super.onResume()
        // The screen is tracked only when standalone, and the selected tab is re-tracked on every
        // resume after onStop.
        if (!usedAsHeaderInResult)
            Webbug.trackScreen(requireActivity(), "tripplanner-main")
        historyTabs?.getSelectedTab()?.let { trackTab(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The scope is saved only if onCreate got far enough to build requestActions. It is
        // restored in onCreate on recreation.
        if (::requestActions.isInitialized) {
            outState.putString(ARG_ACTION_SCOPE, requestActions.scope)
        }
    }

    override fun onStop() {
        super.onStop()
        currentTab = null
    }

    companion object {
        /**
         * Bundle keys carry the class-name prefix to keep them distinct from other fragments'
         * keys.
         */
        private const val ARG_ACTION_SCOPE = "ConnectionRequestScreen.ARG_ACTION_SCOPE"
        private const val ARG_SEARCH_TRIGGER = "ConnectionRequestScreen.ARG_SEARCH_TRIGGER"
        private const val ARG_HISTORY_TABS_DISABLED = "ConnectionRequestScreen.ARG_HISTORY_TABS_DISABLED"
        private const val ARG_USED_AS_HEADER_IN_RESULT = "ConnectionRequestScreen.ARG_USED_AS_HEADER_IN_RESULT"

        @JvmStatic
        fun newInstance(searchTrigger: MainConfig.AutoStartMode, historyTabsDisabled: Boolean, usedAsHeaderInResult: Boolean) = ConnectionRequestScreen().apply {
            arguments = bundleOf(
                ARG_SEARCH_TRIGGER to searchTrigger.name,
                ARG_HISTORY_TABS_DISABLED to historyTabsDisabled,
                ARG_USED_AS_HEADER_IN_RESULT to usedAsHeaderInResult
            )
        }
    }
}
