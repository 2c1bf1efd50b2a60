/*
 * Displays one selected connection with a header, a list of per-section views, message lists, a
 * tariff area and quick actions, and can swap that content for an embedded map. The connection
 * argument feeds connectionViewModel. Its selectedConnection LiveData drives
 * onSelectedConnectionChanged, which fills the adapters, the header or header pager, the banners
 * and the tariff state, and then publishes the connection through setCurrentConnection for the
 * map. The mapVisible LiveData switches between showMap and hideMap, and isMapOpen tracks that
 * state. The navigation listener is attached in onStart and detached in onStop, and the result
 * launchers must be registered before the fragment starts.
 */
package de.talnolor.ui.planner.screen

import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.app.menu.actions.SimpleMenuAction
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.StoredPushAbo
import de.talnolor.data.history.History
import de.talnolor.data.push.PushRepository
import de.talnolor.data.rss.RssRepository
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.postIfChanged
import de.talnolor.maps.component.ZoomPositionBuilder
import de.talnolor.notification.registration.PushRegistrationHandler
import de.talnolor.tariff.ExternalLink
import de.talnolor.tariff.TariffInfoHolder
import de.talnolor.tracking.Webbug
import de.talnolor.trm.TrmBannerPosition
import de.talnolor.ui.view.ChangeLineView
import de.talnolor.ui.view.ConnectionView
import de.talnolor.ui.view.CustomListView
import de.talnolor.ui.view.ExpandView
import de.talnolor.ui.view.QuickactionView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ConcurrencyUtils
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.PushUtils
import de.talnolor.utils.StringUtils
import de.talnolor.utils.StyledLineResourceProvider
import de.talnolor.utils.TrackingUtils
import de.talnolor.utils.UiUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.getRequestParams
import de.talnolor.utils.livedata.BindingUtils
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.material.SnackbarUtils
import de.talnolor.utils.material.SwipeRefreshLayoutUtils
import talnolor.AdapterLayoutCallback
import talnolor.AppConfig
import talnolor.ArgumentLiveData
import talnolor.ArgumentStore
import talnolor.Availability
import talnolor.BasePushScreen
import talnolor.BaseScreen
import talnolor.CancelSubscriptionListener
import talnolor.ChangePerl
import talnolor.CommuterAlertAction
import talnolor.ConfirmNavigationCallback
import talnolor.Connection
import talnolor.ConnectionAdapter
import talnolor.ConnectionDetailsViewModel
import talnolor.ConnectionDrawnCallback
import talnolor.ConnectionErrorHandler
import talnolor.ConnectionHolder
import talnolor.ConnectionMessageHandler
import talnolor.ConnectionOverviewExtrasProducer
import talnolor.ConnectionOverviewStoreProducer
import talnolor.ConnectionOverviewViewModel
import talnolor.ConnectionOverviewViewModelInitializer
import talnolor.ConnectionPagerAdapter
import talnolor.ConnectionPolicy
import talnolor.ConnectionRequestParams
import talnolor.ConnectionSection
import talnolor.DateTimeConverter
import talnolor.DateTimeFactory
import talnolor.DeleteConnectionAlertAction
import talnolor.DeleteRemindersAction
import talnolor.DetailsScreenCallback
import talnolor.DismissDialogListener
import talnolor.ExpandToggleListener
import talnolor.ExportActionHandler
import talnolor.ExternalContentButtonObserver
import talnolor.ExternalLinkHandler
import talnolor.GeoPoint
import talnolor.HasSubscriptionQuery
import talnolor.IndicatorTabStrategy
import talnolor.IndividualAlertSettingsAction
import talnolor.IndividualSection
import talnolor.InfoboxGroupsObserver
import talnolor.IntervalPushScreen
import talnolor.JourneyDetailsFragment
import talnolor.JourneyExpandListener
import talnolor.JourneySection
import talnolor.JourneySectionContent
import talnolor.LifecycleNavigationManagerProvider
import talnolor.LiveMapData
import talnolor.LoadAlternativeTask
import talnolor.LoadPushMessagesQuery
import talnolor.LoadTariffTask
import talnolor.LoadingDialog
import talnolor.LocationPermissionResultCallback
import talnolor.MapConnectionStyle
import talnolor.MapCoverage
import talnolor.MapScreenFragment
import talnolor.MessageClickListener
import talnolor.MessageGroupConfig
import talnolor.MessageListAdapter
import talnolor.MutableDateTime
import talnolor.NavigatePermissionResultCallback
import talnolor.NavigationBannerUtils
import talnolor.NavigationListener
import talnolor.NavigationManager
import talnolor.NavigationManagerInit
import talnolor.NavigationManagerProvider
import talnolor.NavigationMapScreen
import talnolor.NavigationReadyTask
import talnolor.NavigationServiceRegistry
import talnolor.NavigationStatus
import talnolor.NavigationType
import talnolor.NavigationUtils
import talnolor.NoNavigationManagerProvider
import talnolor.NonNullLiveData
import talnolor.NotificationHelper
import talnolor.NotificationPermissionCallback
import talnolor.NotificationPermissionContract
import talnolor.PagerSnapBinder
import talnolor.PushAboFactory
import talnolor.PushAccounts
import talnolor.PushEvents
import talnolor.PushPermissionResultCallback
import talnolor.RefreshConnectionTask
import talnolor.RefreshingStateUpdater
import talnolor.Reminder
import talnolor.ReminderManager
import talnolor.ReminderTask
import talnolor.RequestTimestamp
import talnolor.RouteLoader
import talnolor.RouteUtils
import talnolor.ScreenDefinition
import talnolor.ScreenRefreshTask
import talnolor.SectionClickHandler
import talnolor.SectionType
import talnolor.SetChangeReminderAction
import talnolor.SetConnectionAlertAction
import talnolor.ShareConnectionDialog
import talnolor.ShowConnectionOnMapTask
import talnolor.ShowListActionHandler
import talnolor.ShowMapActionHandler
import talnolor.ShowPushMessagesAction
import talnolor.SinglePushPermissionResultCallback
import talnolor.SotHintController
import talnolor.StartNavigationTask
import talnolor.StationItem
import talnolor.StationTableConfig
import talnolor.StationTableMode
import talnolor.StationTableScreenFactory
import talnolor.StickyButtonObserver
import talnolor.StopCounter
import talnolor.StoreConnectionDialogTask
import talnolor.SubscribeTask
import talnolor.SubscriptionChangedHandler
import talnolor.SubscriptionCompleteListener
import talnolor.SubscriptionRequest
import talnolor.TariffListButtonObserver
import talnolor.TariffViewModel
import talnolor.TariffViewUtils
import talnolor.TrmServiceProvider
import talnolor.UndoDeleteListener
import talnolor.ViewStateUpdater
import talnolor.WalkExpandToggleListener
import talnolor.WalkRouteErrorCallback
import talnolor.WalkRouteLoadedCallback
import talnolor.WalkSectionContent
import talnolor.provideTalnolorViewNavigation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Screen fragment whose views are rebuilt in onCreateView and released in onDestroyView. Adapters,
 * launchers and the view models outlive one view instance, so nullable view fields may be stale or
 * null outside the view lifecycle.
 */
class ConnectionDetailsScreen : BaseScreen() {
    /**
     * Read from the arguments in onCreate and stays null when the argument is missing.
     */
    var aboId: String? = null
    var contentGroup: ViewGroup? = null

    /**
     * Set to true only in showMap when the content group exists. Set back to false by hideMap
     * after it starts the fade-in, and by onPause. hideMap reads it to decide whether there is
     * anything to close.
     */
    @Volatile
    var isMapOpen: Boolean = false
    /**
     * The connection currently drawn on the map by updateMapHighlight, which treats it as the old
     * connection to replace or remove. startNavigation also sets it before opening the navigation
     * map.
     */
    var mapConnection: Connection? = null
    /**
     * Taken from the arguments when present. Otherwise onSelectedConnectionChanged fills it once
     * from the holder or from the connection's departure and arrival. It is never overwritten
     * after that, so swiping to another connection keeps the first value.
     */
    var requestParams: ConnectionRequestParams? = null
    var connectionAdapter: ConnectionAdapter? = null
    var headerAdapter: MessageListAdapter? = null
    var footerAdapter: MessageListAdapter? = null
    var stickyContainer: View? = null
    /**
     * Captured from the first holder only. For offline connections that are stored in History, it
     * is replaced by the stored timestamp, and addToHistory passes it to History.add.
     */
    var lastRequestTimestamp: RequestTimestamp? = null
    /**
     * Nullable so that a value assigned before onCreate wins, because onCreate reads the argument
     * only while this is still null.
     */
    var forOfflineConnection: Boolean? = null
    /**
     * Assigned at the start of onCreateView. Reading it earlier throws, because it is lateinit.
     */
    lateinit var content: ViewGroup
    var swipeRefresh: SwipeRefreshLayout? = null
    var headView: ConnectionView? = null
    var headPager: ViewPager2? = null
    var headPagerIndicator: TabLayout? = null
    var connectionList: CustomListView? = null
    var tariffProgress: ProgressBar? = null
    var quickActions: QuickactionView? = null
    var offlineText: TextView? = null
    var showAlternativesButton: View? = null
    var upperMessageList: CustomListView? = null
    var lowerMessageList: CustomListView? = null
    var sotHint: SotHintController? = null
    var headerPagerAdapter: ConnectionPagerAdapter? = null
    var unusedText: String? = null
    /**
     * When true, subscribeConnectionAlert only shows an explanatory dialog and subscribes nothing.
     */
    var subscriptionDisabled: Boolean = false
    /**
     * Non-null only between the manager callback in onStart and onStop, which removes it from its
     * manager and clears it.
     */
    var navigationStatusListener: NavigationStatusListener? = null
    /**
     * Used to mirror header pager positions, because the pager adapter holds the connections in
     * reverse order in right-to-left layouts.
     */
    var isRtl: Boolean = false
    /**
     * Button configuration handed to the quick action view. onStart updates its navigateAllowed
     * flag, and each setButtonConfig call re-reads its getters.
     */
    var quickActionsState: QuickactionListener? = null
    /**
     * Both menu actions are created in onCreate, and updateMenuVisibility shows at most one of
     * them depending on mapVisible.
     */
    var mapMenuAction: SimpleMenuAction? = null
    var listMenuAction: SimpleMenuAction? = null
    /**
     * Mirrors the result of canNavigate for the current connection and manager. onStart and
     * NavigationStatusListener.updateNavigationState write it.
     */
    var navigateEnabled: Boolean = false
    /**
     * Taken from the arguments. When true, openMapScreen and startNavigation pop the back stack
     * instead of pushing a new navigation map screen.
     */
    var mapActionAsBack: Boolean = false
    var awaitingMapResult: Boolean = false
    var pendingFlag: Boolean = false
    /**
     * These four launchers are registered in onCreate, and using them before that throws because
     * they are lateinit. onDestroy unregisters three of them.
     */
    lateinit var handlePushResultLauncher: ActivityResultLauncher<Array<String>>
    lateinit var handleSinglePushResultLauncher: ActivityResultLauncher<Array<String>>
    lateinit var navigatePushResultLauncher: ActivityResultLauncher<Array<String>>
    lateinit var pushPermissionLauncher: ActivityResultLauncher<Unit>

    /**
     * One lazily created bundle is given both to MapViewModel.forScreen and, in showMap, as the
     * arguments of the embedded map fragment.
     */
    val argumentsBundle: Bundle by lazy { Bundle() }

    /**
     * Created on first use, so the first access needs argumentsBundle, and after that the same
     * model is reused for highlights, zoom and clearing.
     */
    val mapViewModel: MapViewModel by lazy { MapViewModel.forScreen(this, argumentsBundle) }

    /**
     * Starts false and is reset in onCreateView from whether a map fragment already sits in the
     * container. MapClickListener sets it to true, and an observer maps each value to showMap or
     * hideMap.
     */
    val mapVisible = NonNullLiveData(false)

    /**
     * Lazily built view model whose selectedConnection carries the connection, its holder and its
     * group id. The connection argument feeds it in onCreate, and HeadPageChangeCallback changes
     * it.
     */
    val connectionViewModel: ConnectionOverviewViewModel by lazy(
        ConnectionOverviewViewModelInitializer(
            this,
            ConnectionOverviewStoreProducer(this),
            ConnectionOverviewExtrasProducer(this)
        )
    )

    /**
     * Runs the refresh, tariff and alternative tasks, and exposes refreshing, tariffLoading, error
     * and message streams that onCreateView observes.
     */
    val connectionListViewModel: ConnectionDetailsViewModel by viewModels()

    /**
     * Receives tariffs from updateTariffState and exposes the actions, visibilities and texts that
     * onCreateView binds to the tariff buttons and lists.
     */
    val tariffViewModel: TariffViewModel by viewModels()

    /**
     * Its pager and callback are re-bound in onCreateView so that the callback sits only on the
     * current view's pager.
     */
    val pagerHelper = PagerSnapBinder()

    /**
     * Chosen once when the fragment is constructed. For INTERNAL, an initialisation coroutine is
     * started in the provider owner's lifecycle scope, and onStart later asks the provider for the
     * manager.
     */
    val navigationManagerProvider: NavigationManagerProvider = when (AppConfig.getInstance().navigationType) {
        NavigationType.NONE -> NoNavigationManagerProvider()
        NavigationType.INTERNAL -> {
            val provider = LifecycleNavigationManagerProvider(this)
            provider.owner.lifecycleScope.launch(block = NavigationManagerInit(provider))
            provider
        }
    }

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires
     * registration before the fragment is created. NavigateClickListener launches it for coarse
     * location, and LocationPermissionResultCallback handles the answer.
     */
    val locationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        LocationPermissionResultCallback(this)
    )

    // Clears the map state once the map screen opened from here is destroyed
    val clearConnectionsObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Only the destroy event matters here. The observer then removes itself, because the
            // same instance is attached to each new map fragment in showMap and startNavigation.
            if (event == Lifecycle.Event.ON_DESTROY) {
                // selectedConnectionState is declared below this object. That is fine because it
                // is read only when an event arrives, long after all property initialisers have
                // run.
                selectedConnectionState.value = null
                val model = mapViewModel
                postIfChanged(model.selectedLocation, null)
                model.setHighlightedConnection(null)
                model.showFlyout(null)
                source.lifecycle.removeObserver(this)
            }
        }
    }

    /**
     * Written by setCurrentConnection and reset to null when a map fragment opened from here is
     * destroyed. Starts as null.
     */
    val selectedConnectionState = MutableStateFlow<Connection?>(null)

    /**
     * Returns the connection of the current selection, or null before any connection argument has
     * been applied.
     */
    fun getConnection2(): Connection? {
        val value = connectionViewModel.selectedConnection.value
        return value?.connection
    }

    /**
     * Returns the holder of the current selection. It may be null even when a connection is
     * selected, which switches off the header pager.
     */
    fun getConnectionHolder(): ConnectionHolder? {
        val value = connectionViewModel.selectedConnection.value
        return value?.holder
    }

    override fun getDefinition(): ScreenDefinition = ScreenDefinition(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.haf_title_conn_details)
        menuEnabled = true

        // requireArguments throws when the screen was created without arguments, so every key
        // below is read from a present bundle.
        val args = requireArguments()
        mapActionAsBack = args.getBoolean("de.talnolor.arguments.details.mapActionAsBack")
        if (forOfflineConnection == null) {
            forOfflineConnection = args.getBoolean("de.talnolor.arguments.details.forOfflineconnection")
        }
        aboId = args.getString("de.talnolor.arguments.details.aboId")

        // The listener is bound to this fragment's lifecycle on the parent fragment manager, so a
        // subscription result posted under this key reaches SubscriptionCompleteListener only
        // while the screen is alive.
        parentFragmentManager.setFragmentResultListener(
            "connDetailSubscriptionComplete",
            this,
            SubscriptionCompleteListener(this)
        )

        // The typed lookup runs only when the key holds a string. When the key is missing,
        // requestParams stays null and is derived later from the selected connection.
        if (args.getString("de.talnolor.arguments.details.requestParams") != null) {
            requestParams = args.getRequestParams("de.talnolor.arguments.details.requestParams") as ConnectionRequestParams?
        }

        val activity = requireActivity()
        // Observed with the fragment as owner, so each non-null connection from the argument store
        // becomes the selected connection under the groupId argument. Null values are ignored and
        // keep the previous selection.
        ArgumentLiveData.get(
            args,
            "de.talnolor.arguments.details.connection",
            MapCoverage.fromActivity(activity),
            Connection.serializer()
        ).observe(this) { connection ->
            if (connection != null) {
                connectionViewModel.setSelectedConnection(
                    args.getString("de.talnolor.arguments.details.groupId"),
                    connection
                )
            }
        }

        isRtl = AppUtils.isRtl(requireContext())

        // Header and footer message adapters are created here rather than in onCreateView, so they
        // survive view recreation. onCreateView attaches them to the message lists.
        val messageConfig = MessageGroupConfig.getInstance(context)
        headerAdapter = MessageListAdapter(context, messageConfig.getGroup("ConnectionDetailsHeader"), null)
        footerAdapter = MessageListAdapter(context, messageConfig.getGroup("ConnectionDetailsFooter"), null)

        // The refresh action is added only when the global refresh menu is enabled and
        // isRefreshScreenEnabled also holds, which rules out offline mode and hybrid offline
        // results.
        if (AppConfig.getInstance().isRefreshMenuEnabled() && isRefreshScreenEnabled()) {
            addMenuAction(RefreshMenuAction(10, ScreenRefreshTask(1, this)))
        }

        // When export is offered as a menu action, QuickactionListener.isExportEnabled returns
        // false, so export never appears in both places.
        if (AppConfig.getInstance().getBoolean("DETAILS_EXPORT_COMMAND", false)) {
            addSimpleMenuAction(
                R.string.haf_details_export,
                R.drawable.haf_action_share,
                5,
                ExportActionHandler(this)
            )
        }

        mapMenuAction = addSimpleMenuAction(
            R.string.haf_show_map,
            R.drawable.haf_action_map,
            5,
            ShowMapActionHandler(2, this)
        )

        listMenuAction = addSimpleMenuAction(
            R.drawable.haf_action_connection,
            R.string.haf_show_list,
            R.drawable.haf_action_connection,
            5,
            ShowListActionHandler(2, this)
        )

        // Runs once now with mapVisible still false, so the map action follows DETAILS_MAP_COMMAND
        // and the list action is hidden until the map is shown.
        updateMenuVisibility()

        handlePushResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PushPermissionResultCallback(this)
        )

        handleSinglePushResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            SinglePushPermissionResultCallback(this)
        )

        navigatePushResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            NavigatePermissionResultCallback(this)
        )

        pushPermissionLauncher = registerForActivityResult(
            NotificationPermissionContract(requireContext()),
            NotificationPermissionCallback(this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        quickActionsState = QuickactionListener()
        content = inflater.inflate(
            R.layout.haf_screen_connection_details,
            container,
            false
        ) as ViewGroup

        val detailContainer = content.findViewById<ViewGroup>(R.id.view_connection_detail_container)
        contentGroup = detailContainer

        // The detail container may or may not be a SwipeRefreshLayout. When it is not,
        // swipeRefresh stays null and pull-to-refresh is unavailable.
        val refreshLayout = detailContainer as? SwipeRefreshLayout
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(RefreshListener())
            SwipeRefreshLayoutUtils.setSwipeRefreshColors(refreshLayout)
        }
        swipeRefresh = refreshLayout

        // The head view starts invisible. onSelectedConnectionChanged either shows it with the
        // connection or hides it in favour of the pager.
        headView = content.findViewById<ConnectionView>(R.id.connection_detail_head).apply {
            visibility = View.INVISIBLE
            setWalkInfoVisible(false)
        }

        connectionList = content.findViewById<CustomListView>(R.id.list_connection)
        connectionList?.setOnItemClickListener(ItemClickListener())

        upperMessageList = content.findViewById(R.id.rt_upper_message_list)
        lowerMessageList = content.findViewById(R.id.rt_lower_message_list)

        quickActions = content.findViewById(R.id.connection_detail_navigation_quickactions)
        tariffProgress = content.findViewById(R.id.progress_load_tariffs)
        sotHint = SotHintController(content.findViewById(R.id.sot_hint_layout))
        offlineText = content.findViewById(R.id.text_offline)

        showAlternativesButton = content.findViewById<View>(R.id.button_show_alternatives)?.apply {
            setOnClickListener(ShowAlternativesClickListener())
        }

        val pager = content.findViewById<ViewPager2>(R.id.connection_detail_head_pager)
        // HeadPageChangeCallback turns settled swipes into a new selected connection,
        // independently of the pager helper's own callback registered below.
        pager.registerOnPageChangeCallback(HeadPageChangeCallback())
        headPager = pager

        // Re-binding happens only when the helper points at a different pager, such as the one
        // from a destroyed view. The old registration is removed first, so the callback never sits
        // on two pagers or twice on one.
        val helper = pagerHelper
        if (helper.pager != pager) {
            val previousPager = helper.pager
            val callback = helper.callback
            previousPager?.unregisterOnPageChangeCallback(callback)
            helper.pager = pager
            pager.registerOnPageChangeCallback(callback)
        }

        headPagerIndicator = content.findViewById(R.id.connection_detail_head_pager_indicator)

        quickActionsState = QuickactionListener()

        upperMessageList?.let { list ->
            list.setAdapter(headerAdapter)
            list.setOnItemClickListener(MessageClickListener(list.context))
        }
        lowerMessageList?.let { list ->
            list.setAdapter(footerAdapter)
            list.setOnItemClickListener(MessageClickListener(list.context))
        }

        quickActions?.apply {
            setButtonConfig(quickActionsState)
            setPushListener(PushClickListener())
            setExportListener(ShareClickListener())
            setCalendarListener(CalendarClickListener())
            setMapListener(MapClickListener())
            setSaveListener(SaveClickListener())
            setExtContentTariffsListener(ExternalContentClickListener())
        }

        // A map fragment restored by the child fragment manager makes this true, so the observer
        // below re-runs showMap and rebuilds the hidden-content state after recreation.
        mapVisible.value = childFragmentManager.findFragmentById(R.id.fragment_connection_detail) is MapScreenFragment

        val noteText = StringUtils.getNoteText(requireContext())
        content.findViewById<TextView>(R.id.text_note).apply {
            text = noteText
            // Link movement is installed only when the note contains URL spans. Without it, spans
            // would not react to taps.
            if (TalnolorTextUtils.containsUrlSpan(noteText)) {
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        val legendView = content.findViewById<TextView>(R.id.text_legend)
        // The real-time legend is set only in the REAL_ICON mode. In other modes the legend view
        // keeps its layout defaults.
        if (MainConfig.getInstance().getRealtimeMode() == MainConfig.RealtimeMode.REAL_ICON) {
            ViewUtils.setTextAndVisibility(legendView, StringUtils.getRealTimeNoteText(requireContext()))
        }

        stickyContainer = content.findViewById(R.id.button_external_content_sticky_container)
        val stickyButton = content.findViewById<Button>(R.id.button_external_content_sticky)
        val externalContentButton = content.findViewById<Button>(R.id.button_external_content)
        val tariffListButton = content.findViewById<Button>(R.id.button_show_tariff_list)
        val tariffOverviewList = content.findViewById<RecyclerView>(R.id.list_overview_tariff)
        val infoboxGroupList = content.findViewById<RecyclerView>(R.id.list_tariff_infobox_groups)

        // The tariff area is driven entirely by tariffViewModel, which supplies button actions,
        // visibilities and texts. updateTariffState feeds it by posting tariffs whenever loading
        // finishes.
        tariffViewModel.showTariffListAction.observe(
            viewLifecycleOwner,
            Observer(TariffListButtonObserver(tariffListButton, this))
        )
        tariffViewModel.externalContentAction.observe(
            viewLifecycleOwner,
            Observer(ExternalContentButtonObserver(externalContentButton, this))
        )
        tariffViewModel.stickyExternalContentAction.observe(
            viewLifecycleOwner,
            Observer(StickyButtonObserver(stickyButton, this))
        )
        BindingUtils.bindVisibleOrGone(stickyContainer, viewLifecycleOwner, tariffViewModel.stickyVisible)
        BindingUtils.bindVisibleOrGone(externalContentButton, viewLifecycleOwner, tariffViewModel.externalContentVisible)
        BindingUtils.bindVisibleOrGone(tariffListButton, viewLifecycleOwner, tariffViewModel.tariffListVisible)
        BindingUtils.bindVisibleOrGone(tariffOverviewList, viewLifecycleOwner, tariffViewModel.overviewVisible)
        BindingUtils.bindVisibleOrGone(infoboxGroupList, viewLifecycleOwner, tariffViewModel.infoboxVisible)
        BindingUtils.bindText(stickyButton, viewLifecycleOwner, tariffViewModel.stickyText)
        BindingUtils.bindText(externalContentButton, viewLifecycleOwner, tariffViewModel.externalContentText)
        BindingUtils.bindText(tariffListButton, viewLifecycleOwner, tariffViewModel.tariffListText)
        tariffViewModel.tariffHolder.observe(
            viewLifecycleOwner,
            Observer(TariffOverviewObserver(this, tariffOverviewList))
        )
        // In SIMPLE tariff layout mode, the overview list loses its background so that it blends
        // into the screen.
        if (MainConfig.getInstance().getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE) {
            tariffOverviewList.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.haf_transparent))
        }
        tariffViewModel.infoboxGroups.observe(
            viewLifecycleOwner,
            Observer(InfoboxGroupsObserver(this, infoboxGroupList))
        )

        // A fresh adapter per view. The timer started here for enabled adapters is stopped in
        // onPause and restarted in onResume, and onDestroyView clears the updater and drops the
        // adapter.
        val adapter = ConnectionAdapter(this, provideTalnolorViewNavigation(this))
        adapter.sectionClickListener = SectionClickHandler(this)
        adapter.previewMapListener = ConnectionActionListener()
        adapter.walkSectionListener = WalkSectionListener()
        if (adapter.timerEnabled) {
            adapter.perlUpdater.setTimer()
        }
        connectionAdapter = adapter
        connectionList?.setAdapter(adapter)

        // Each non-null selection, including the one delivered when the view lifecycle starts, is
        // rendered by onSelectedConnectionChanged. Null selections are ignored.
        connectionViewModel.selectedConnection.observe(viewLifecycleOwner) { selected ->
            if (selected != null) {
                onSelectedConnectionChanged(selected.connection, selected.holder)
            }
        }

        addScreenCallback(DetailsScreenCallback(this))

        // Refresh state changes are dispatched to the UI thread through RefreshingStateUpdater
        // before they touch views.
        connectionListViewModel.refreshing.observe(viewLifecycleOwner) { refreshing ->
            AppUtils.runOnUiThread(RefreshingStateUpdater(this, refreshing))
        }

        connectionListViewModel.tariffLoading.observe(viewLifecycleOwner) { loading ->
            updateTariffState(loading)
        }

        // These observers go through observeEvent, with a handler each for errors and messages,
        // bound to the view lifecycle.
        connectionListViewModel.errorEvent.observeEvent(
            viewLifecycleOwner,
            observer = ConnectionErrorHandler(this, 1)
        )
        connectionListViewModel.messageEvent.observeEvent(
            viewLifecycleOwner,
            observer = ConnectionMessageHandler(this, 1)
        )

        // LiveData delivers the current value once the view lifecycle is active, so the value
        // restored above triggers showMap or hideMap. hideMap returns early when there is neither
        // a map fragment nor an open map.
        mapVisible.observe(viewLifecycleOwner) { visible ->
            if (visible) {
                showMap()
            } else {
                hideMap()
            }
        }

        // Launched in the view lifecycle scope, so this coroutine is cancelled together with the
        // view.
        viewLifecycleOwner.lifecycleScope.launch(
            block = ConnectionMapSync(this, Lifecycle.State.STARTED, this)
        )

        return content
    }

    private fun onSelectedConnectionChanged(connection: Connection?, holder: ConnectionHolder?) {
        // Only the first holder's timestamp is kept. Later selections, such as pager swipes, do
        // not replace it, although the offline branch below can.
        if (lastRequestTimestamp == null) {
            lastRequestTimestamp = holder?.requestTimestamp
        }
        val hint = sotHint
        if (hint != null) {
            hint.holder = holder
            if (holder != null) {
                hint.requestParams = holder.requestParams
            }
        }
        // Filled once. The holder's params win, otherwise new params are built from the
        // connection's departure and arrival locations. With neither a holder nor a connection it
        // stays null.
        if (requestParams == null) {
            requestParams = holder?.requestParams
                ?: if (connection != null) {
                    ConnectionRequestParams(connection.getDeparture().location, connection.getArrival().location)
                } else {
                    null
                }
        }
        if (connection != null) {
            updateTrmBanners(connection)
            // A connection that has a tariff, or whose tariff was already requested, ends the
            // loading state, so that updateTariffState renders its tariffs.
            if (connection.tariff != null || connection.tariffRequested) {
                updateTariffState(false)
            }
            if (connection.tariff?.refreshable == true) {
                val config = AppConfig.getInstance()
                // A missing or unknown TARIFF_REFRESH_MODE value throws, which is logged and
                // treated as OFF. Only CON_DETAILS reloads a refreshable tariff from this screen.
                val mode = try {
                    MainConfig.TariffRefreshMode.valueOf(config.getString("TARIFF_REFRESH_MODE"))
                } catch (e: Exception) {
                    Log.e("Config", "Illegal value for TARIFF_REFRESH_MODE", e)
                    MainConfig.TariffRefreshMode.OFF
                }
                if (mode == MainConfig.TariffRefreshMode.CON_DETAILS) {
                    val viewModel = connectionListViewModel
                    viewModel.launchTask(viewModel.tariffTask, LoadTariffTask(connection))
                }
            }
            // Rendering order: section list, then header and footer messages, then view state, and
            // last the map state through setCurrentConnection.
            connectionAdapter?.let { fillAdapter(it, connection) }
            headerAdapter?.setConnection(connection)
            headerAdapter?.refresh()
            footerAdapter?.setConnection(connection)
            footerAdapter?.refresh()
            refreshViews()
            setCurrentConnection(connection)
        }
        // For offline connections, a History entry supplies the request timestamp. loadTariffs
        // then refreshes through the view model's current selection, and only when the device is
        // online.
        if (forOfflineConnection == true) {
            if (History.isStored(connection)) {
                lastRequestTimestamp = History.getConnectionRequestTimestamp(connection)
            }
            if (AppUtils.isDeviceOnline(requireContext())) {
                loadTariffs()
            }
        }
        // With DETAILS_SWIPE_HEADER on, the indicator is visible only when a holder exists and
        // stays invisible otherwise. With the flag off, it is hidden.
        if (headPagerIndicator != null && AppConfig.getInstance().getBoolean("DETAILS_SWIPE_HEADER", false)) {
            headPagerIndicator?.visibility = if (holder != null) View.VISIBLE else View.INVISIBLE
        } else {
            ViewUtils.setVisible(headPagerIndicator, false)
        }
        if (holder != null && AppConfig.getInstance().getBoolean("DETAILS_SWIPE_HEADER", false)) {
            // The pager adapter is created once and attached only when the pager does not already
            // use it. The tab mediator is therefore attached once per attachment, not on every
            // selection.
            if (headerPagerAdapter == null) {
                headerPagerAdapter = ConnectionPagerAdapter(requireContext())
            }
            val pager = headPager
            if (pager != null && pager.adapter != headerPagerAdapter) {
                pager.adapter = headerPagerAdapter
                val indicator = headPagerIndicator
                if (indicator != null) {
                    indicator.visibility = View.VISIBLE
                    TabLayoutMediator(indicator, pager, true, IndicatorTabStrategy(1)).attach()
                }
            }
            val pagerAdapter = headerPagerAdapter
            if (pagerAdapter != null) {
                val connections = pagerAdapter.connections
                connections.clear()
                // The adapter list is rebuilt from the holder and reversed for right-to-left
                // adapters, so visual order matches reading direction.
                connections.addAll(if (pagerAdapter.isRtl) holder.reversed() else holder)
                pagerAdapter.notifyDataSetChanged()
            }
            headPager?.visibility = View.VISIBLE
            if (connection != null && headPager != null) {
                // Finds the holder position whose checksum matches the connection. The last match
                // wins, and -1 means none. Example: four connections, match at 1, right-to-left
                // gives index 3 - 1 = 2.
                var index = -1
                holder.forEachIndexed { position, item ->
                    if (connection.getChecksum() == item.getChecksum()) {
                        index = position
                    }
                }
                if (index >= 0) {
                    if (isRtl) {
                        index = holder.lastIndex - index
                    }
                    val currentPager = headPager
                    // Jumps without smooth scrolling, and only when the pager is not already on
                    // that page.
                    if (currentPager != null && currentPager.currentItem != index) {
                        currentPager.setCurrentItem(index, false)
                    }
                }
            }
            // In pager mode the single head view is hidden. Otherwise the pager is hidden and the
            // head view shows the connection, once one is present.
            headView?.visibility = View.GONE
        } else {
            headPager?.visibility = View.GONE
            if (connection != null) {
                headView?.setConnection(requestParams, connection, -1, false, null, "ConnectionDetailsHeaderInfo", null)
                headView?.visibility = View.VISIBLE
            }
        }
        // Announces the loaded connection for accessibility services after each selection change.
        connectionList?.announceForAccessibility(
            requireContext().getString(R.string.haf_descr_conn_loaded)
        )
    }

    private fun fillAdapter(adapter: ConnectionAdapter, connection: Connection) {
        // Individual sections are copied into a new connection object, so the adapter works on its
        // own section instances rather than those held by the view model.
        val sections = connection.sections.map { section ->
            if (section is IndividualSection) section.copy() else section
        }
        val displayConnection = connection.copy(sections = sections)
        if (adapter.connection === displayConnection) {
            return
        }
        adapter.connection = displayConnection
        // The perl updater follows the new connection, and the view list is rebuilt from empty, so
        // no section view from an earlier connection remains.
        val perlUpdater = adapter.perlUpdater
        perlUpdater.setConnection(displayConnection)
        val views = adapter.views
        views.clear()
        var index = 0
        // Public transport sections always get a header, an expandable body and a footer. Other
        // visible sections get an expandable body with an optional header, and a footer only when
        // the section is last.
        while (index < adapter.connection.getSectionCount()) {
            val section = adapter.connection.getSection(index)
            val activity = adapter.activity
            if (section.isPublicTransport()) {
                adapter.addSectionHeader(views, section, index)
                val expandView = ExpandView(activity)
                expandView.expandOnHeaderClick = true
                expandView.updateExpandState()
                val sectionContent = JourneySectionContent(
                    adapter.fragment,
                    activity,
                    adapter.connection,
                    index,
                    adapter.perlUpdater,
                    adapter.SectionUpdateListener(adapter.connection, index),
                    adapter.lifecycleOwner
                )
                expandView.content = sectionContent
                expandView.updateContent()
                val expandListener = JourneyExpandListener(sectionContent)
                val listeners = expandView.expandListeners
                if (!listeners.contains(expandListener)) {
                    listeners.add(expandListener)
                }
                // The expand icon is hidden (-1) when at most one stop is visible and the header
                // has no messages, because expanding would reveal nothing. Example: one visible
                // stop and no messages hides the icon.
                sectionContent.header.setRightCommandButtonIcon(
                    if (StopCounter.countVisible(section.getStops(), MainConfig.getInstance().getStopDisplayMode()) <= 1
                        && !sectionContent.header.hasMessages()
                    ) -1 else R.drawable.haf_ic_expand
                )
                sectionContent.header.setRightCommandButtonDescription(activity.getString(R.string.haf_descr_stops_show))
                // The toggle keeps the button's accessibility description in step with the
                // expanded state, using the show and hide strings set here.
                val toggle = ExpandToggleListener(expandView, section)
                toggle.showDescription = R.string.haf_descr_stops_show
                toggle.hideDescription = R.string.haf_descr_stops_hide
                sectionContent.header.setRightCommandButtonListener(toggle)
                expandView.tag = section
                views.add(expandView)
                adapter.addSectionFooter(views, section, index)
                // A change line is inserted only between two consecutive public transport
                // sections. Example: sections [Journey, Journey, Walk] get one change line, after
                // index 0. The perl is registered with the updater so that it is recoloured with
                // the rest.
                if (index < adapter.connection.getSectionCount() - 1
                    && adapter.connection.getSection(index).isPublicTransport()
                    && adapter.connection.getSection(index + 1).isPublicTransport()
                ) {
                    val provider = StyledLineResourceProvider.forChange(activity)
                    val changeLine = ChangeLineView(activity)
                    val perl = ChangePerl(true, provider)
                    views.add(changeLine)
                    changeLine.perlHolder.bind(perl, adapter.lifecycleOwner)
                    perlUpdater.addPerl(perl)
                }
            } else if (!section.isHidden()) {
                var showHeader = true
                if (index != 0) {
                    // Look up the nearest previous section that is not hidden
                    var previous: ConnectionSection? = null
                    var previousIndex = index - 1
                    while (previousIndex >= 0) {
                        val candidate = adapter.connection.getSection(previousIndex)
                        if (!candidate.isHidden()) {
                            previous = candidate
                            break
                        }
                        previousIndex--
                    }
                    // The header is dropped when the nearest visible predecessor is JOURNEY or
                    // CHECKIN, or when this section is CHECKOUT and some visible predecessor
                    // exists. Example: [Journey, hidden, Walk] shows the walk without a header.
                    // The first section always keeps its header.
                    if (previous != null && (previous.type == SectionType.JOURNEY
                                || previous.type == SectionType.CHECKIN || section.type == SectionType.CHECKOUT)
                    ) {
                        showHeader = false
                    }
                }
                if (showHeader) {
                    adapter.addSectionHeader(views, section, index)
                }
                val expandView = ExpandView(activity)
                val sectionContent = WalkSectionContent(
                    activity,
                    adapter.navigation,
                    adapter.fragment,
                    adapter.connection,
                    index,
                    adapter.perlUpdater,
                    adapter.SectionUpdateListener(adapter.connection, index),
                    adapter.lifecycleOwner
                )
                expandView.content = sectionContent
                expandView.updateContent()
                val individualSection = section as? IndividualSection
                // Only individual sections with route geometry count as routed. Without a route
                // the body has no title divider and a compact header.
                val hasRoute = individualSection != null && individualSection.route.hasGeometry()
                if (!hasRoute) {
                    expandView.setTitleDividerMode(ExpandView.DividerMode.NEVER)
                }
                sectionContent.compactHeader = !hasRoute
                var expandable = false
                // Check-in and check-out sections never get a right command button and never
                // become expandable.
                if (section.type != SectionType.CHECKIN && section.type != SectionType.CHECKOUT) {
                    if (hasRoute || sectionContent.header.hasMessages()) {
                        sectionContent.header.setRightCommandButtonIcon(R.drawable.haf_ic_expand)
                        val toggle = WalkExpandToggleListener(expandView, individualSection, AdapterLayoutCallback(adapter))
                        toggle.hasRoute = hasRoute
                        toggle.showDescription = R.string.haf_descr_walk_show
                        toggle.hideDescription = R.string.haf_descr_walk_hide
                        sectionContent.header.setRightCommandButtonListener(toggle)
                        sectionContent.header.setRightCommandButtonDescription(activity.getString(R.string.haf_descr_walk_show))
                        // Route geometry is loaded only when the adapter allows it. The callbacks
                        // receive the adapter so that they can update the loaded walk section.
                        if (hasRoute && adapter.loadRoutes) {
                            RouteLoader.load(
                                individualSection!!.route,
                                expandView.context,
                                WalkRouteLoadedCallback(adapter, individualSection),
                                WalkRouteErrorCallback(adapter)
                            )
                        }
                        expandable = true
                    } else if (section.hasMapPreview()) {
                        sectionContent.header.setRightCommandButtonIcon(R.drawable.haf_ic_map)
                        sectionContent.header.setRightCommandButtonClickable(false)
                        sectionContent.header.setRightCommandButtonBackground(null)
                        sectionContent.header.setRightCommandButtonDescription(activity.getString(R.string.haf_descr_map_show))
                    }
                }
                // Auto-expands a lone expandable section, such as a walk-only connection. It does
                // this by clicking the header button, so the toggle listener runs as if the user
                // had tapped it. The config default is true.
                if (AppConfig.getInstance().getBoolean("DETAILS_EXPAND_IV_CONNECTION", true)
                    && adapter.connection.getSectionCount() == 1 && expandable && !expandView.isExpanded
                ) {
                    sectionContent.header.rightCommandButton?.performClick()
                }
                // For individual sections the header itself takes no clicks. Only the preview map
                // reacts, and it opens the walk map.
                if (individualSection != null) {
                    sectionContent.header.isClickable = false
                    sectionContent.header.setPreviewMapClickListener(adapter.WalkMapClickListener(individualSection))
                    sectionContent.header.setPreviewMapContentDescription(R.string.haf_descr_map_walk_show)
                }
                expandView.tag = section
                views.add(expandView)
                if (index == adapter.connection.getSectionCount() - 1) {
                    adapter.addSectionFooter(views, section, index)
                }
            }
            index++
        }
        // With the timer, perls are updated now and then periodically. Without it, recolouring is
        // switched off, so colours stay as drawn.
        if (adapter.timerEnabled) {
            perlUpdater.update()
        } else {
            perlUpdater.disableRecoloring()
        }
        adapter.notifyContentChanged()
    }

    private fun showMap() {
        // A new map fragment is created only when the container does not already hold one, for
        // example after restoration. DETAILS_MAP_SWIPE_ENABLED chooses the navigation variant.
        if (childFragmentManager.findFragmentById(R.id.fragment_connection_detail) !is MapScreenFragment) {
            val mapScreen: MapScreenFragment = if (AppConfig.getInstance().getBoolean("DETAILS_MAP_SWIPE_ENABLED", false)) {
                NavigationMapScreen()
            } else {
                MapScreenFragment()
            }
            // The fragment shares argumentsBundle with mapViewModel. It gets the clearing
            // observer, and the current connection is published before the transaction commits.
            mapScreen.arguments = argumentsBundle
            mapScreen.lifecycle.addObserver(clearConnectionsObserver)
            setCurrentConnection(getConnection2())
            mapScreen.disableTrm()
            val transaction = childFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.haf_fade_in, R.anim.haf_fade_out, 0, 0)
            transaction.replace(R.id.fragment_connection_detail, mapScreen)
            // commit is asynchronous, so the fragment appears only after this method returns,
            // while the banner update below already uses the new fragment's answer.
            transaction.commit()
            NavigationBannerUtils.update(requireActivity(), mapScreen.supportsNavigationBanner())
        }
        // The content fades out and is set to GONE at the end of the animation. The sticky button
        // container fades only when it is visible. isMapOpen is set only when the content group
        // exists.
        val group = contentGroup
        if (group != null) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.haf_fade_out)
            animation.setAnimationListener(FadeOutAnimationListener(group))
            group.startAnimation(animation)
            if (ViewUtils.isVisible(stickyContainer)) {
                val stickyAnimation = AnimationUtils.loadAnimation(context, R.anim.haf_fade_out)
                stickyAnimation.setAnimationListener(FadeVisibilityListener(false))
                stickyContainer?.startAnimation(stickyAnimation)
            }
            isMapOpen = true
        }
        Webbug.trackScreen(requireActivity(), "map", Webbug.Param("type", "tripdetails"))
    }

    private fun hideMap() {
        // Nothing to close when the map is not marked open and the container holds no map
        // fragment.
        if (!isMapOpen && childFragmentManager.findFragmentById(R.id.fragment_connection_detail) !is MapScreenFragment) {
            return
        }
        // Removes whatever fragment sits in the container, which after the check above is normally
        // the map.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_connection_detail)
        if (fragment != null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.haf_fade_in, R.anim.haf_fade_out, 0, 0)
            transaction.remove(fragment)
            transaction.commit()
        }
        val group = contentGroup
        if (group != null) {
            // The fade-in runs only when the content is not already visible, and only then is
            // isMapOpen cleared.
            if (group.visibility != View.VISIBLE) {
                group.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(context, R.anim.haf_fade_in)
                animation.setAnimationListener(FadeInAnimationListener())
                group.startAnimation(animation)
                if (ViewUtils.isVisible(stickyContainer)) {
                    val stickyAnimation = AnimationUtils.loadAnimation(context, R.anim.haf_fade_in)
                    stickyAnimation.setAnimationListener(FadeVisibilityListener(true))
                    stickyContainer?.startAnimation(stickyAnimation)
                }
                isMapOpen = false
                NavigationBannerUtils.update(requireActivity(), supportsNavigationBanner())
            }
        } else {
            NavigationBannerUtils.update(requireActivity(), supportsNavigationBanner())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The three push and navigation launchers registered in onCreate are unregistered here,
        // after the fragment is destroyed.
        handleSinglePushResultLauncher.unregister()
        handlePushResultLauncher.unregister()
        navigatePushResultLauncher.unregister()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // All listeners are removed from the outgoing views. They are inner classes that capture
        // this screen, so the discarded view hierarchy no longer refers to it.
        quickActions?.apply {
            setPushListener(null)
            setExportListener(null)
            setCalendarListener(null)
            setMapListener(null)
            setNavigateListener(null)
            setSaveListener(null)
            setExtContentTariffsListener(null)
        }

        swipeRefresh?.setOnRefreshListener(null)
        connectionList?.setOnItemClickListener(null)
        lowerMessageList?.setOnItemClickListener(null)
        upperMessageList?.setOnItemClickListener(null)
        headPagerIndicator?.setupWithViewPager(null)
        // The perl updater is cleared and the adapter dropped, and onCreateView builds a new
        // adapter for the next view.
        connectionAdapter?.perlUpdater?.clear()
        connectionAdapter = null
    }

    override fun onPause() {
        // The timer stops before super.onPause, and onResume restarts it. The map flag resets on
        // pause.
        connectionAdapter?.perlUpdater?.unsetTimer()
        super.onPause()
        isMapOpen = false
    }

    override fun onResume() {
        super.onResume()
        Webbug.trackScreen(requireActivity(), "tripplanner-details")
        // Cancels notification id 3 whenever the screen comes to the front.
        NotificationHelper.getInstance(requireContext()).cancelNotification(3)
        // Banners and view state are re-applied on each resume, using the view model's current
        // connection.
        updateTrmBanners(getConnection2())
        refreshViews()
        val adapter = connectionAdapter
        if (adapter != null && adapter.timerEnabled) {
            adapter.perlUpdater.setTimer()
        }
        // Subscribed with the view lifecycle owner and a fixed key. SubscriptionChangedHandler
        // reacts to changes of push subscriptions.
        PushEvents.subscriptionChanged.observeEvent(
            viewLifecycleOwner,
            "de.talnolor.ui.planner.screen.ConnectionDetailsScreen",
            SubscriptionChangedHandler(this, 1)
        )
    }

    override fun onStart() {
        super.onStart()
        // The navigate listener is attached on start, while onDestroyView clears it. The rest
        // waits for the provider to deliver a manager.
        quickActions?.setNavigateListener(NavigateClickListener())
        navigationManagerProvider.get { manager ->
            val connection = getConnection2()
            // Navigation is allowed only when a connection exists and NavigationUtils does not
            // mark it unsupported. The button config is re-applied right away.
            quickActionsState?.navigateAllowed = connection != null && !NavigationUtils.isUnsupported(connection)
            quickActions?.setButtonConfig(quickActionsState)
            val listener = NavigationStatusListener()
            navigationStatusListener = listener
            listener.manager = manager
            // The listener remembers its manager, so onStop can detach it. It immediately syncs
            // the navigate button with the current state.
            manager.addListener(listener)
            listener.updateNavigationState()
            navigateEnabled = canNavigate(connection, manager)
        }
        mapMenuAction?.setEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        val listener = navigationStatusListener
        if (listener != null) {
            // Removes the listener from the manager it was attached to and forgets it, which pairs
            // with the registration in onStart.
            listener.manager?.removeListener(listener)
        }
        navigationStatusListener = null
    }

    override fun supportsNavigationBanner(): Boolean {
        // When the map fragment is showing, its own answer decides. Otherwise the base screen
        // decides.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_connection_detail)
        if (fragment is MapScreenFragment) {
            return fragment.supportsNavigationBanner()
        }
        return super.supportsNavigationBanner()
    }

    fun isHybridWithTariffs(): Boolean {
        var hybrid = false
        // True only in HYBRID data mode when the current holder marks an offline result. It is
        // false without a holder.
        if (AppConfig.getInstance().getDataMode() == MainConfig.DataMode.HYBRID) {
            if (getConnectionHolder()?.isOfflineResult == true) {
                hybrid = true
            }
        }
        return hybrid
    }

    fun isRefreshScreenEnabled(): Boolean {
        val config = AppConfig.getInstance()
        // Refresh needs REFRESH_DETAIL_SCREEN_ENABLED, a data mode other than OFFLINE and no
        // hybrid offline result. All three must hold.
        return config.getBoolean("REFRESH_DETAIL_SCREEN_ENABLED", false)
                && config.getDataMode() != MainConfig.DataMode.OFFLINE
                && !isHybridWithTariffs()
    }

    fun onConnectionStored(connection: Connection) {
        // Stores a tariff-free copy through addToHistory, marks the save button as saved, and
        // shows a short snackbar only when the content group exists.
        addToHistory(connection)
        quickActions?.setSaveButtonState(true)
        val snack = contentGroup?.let {
            SnackbarUtils.createSnackbar(
                it,
                R.string.haf_toast_connection_stored,
                Snackbar.LENGTH_SHORT
            )
        }
        snack?.show()
    }

    fun startNavigation(connection: Connection, manager: NavigationManager) {
        // The manager starts with the screen's request params. The navigate button is then shown
        // as active before moving on.
        manager.start(requestParams, connection)
        quickActions?.setNavigateButtonState(true)
        // When this screen was opened from a map, returning to it is enough. Otherwise a
        // navigation map screen is pushed with fixed arguments.
        if (mapActionAsBack) {
            provideTalnolorViewNavigation(this).popBackStack()
        } else {
            val mapFragment = NavigationMapScreen()
            val mapArgs = MapScreenFragment.createArguments(
                0, 1022, "default", null, false, false, false, false
            )
            mapArgs.putBoolean("de.talnolor.navigation.map.ARG_HIDE_START_STOP_BUTTON", false)
            mapArgs.putBoolean("de.talnolor.navigation.map.ARG_DETAILS_ACTION_AS_BACK", true)
            mapArgs.putString("de.talnolor.map.ARG_VIEWMODEL_SCOPE", "NavigationMapScreenScope")
            mapFragment.setArguments(mapArgs)
            // mapConnection is set here so that the next updateMapHighlight treats this connection
            // as the one already drawn. The clearing observer resets the map when that screen is
            // destroyed.
            mapConnection = connection
            mapFragment.getLifecycle().addObserver(clearConnectionsObserver)
            provideTalnolorViewNavigation(this).navigate(mapFragment, 7)
        }
        Webbug.trackEvent("navigation-started")
    }

    fun showIntervalSubscription(holder: ConnectionHolder?, connection: Connection) {
        // The interval key comes from the holder and is null without one. When the factory cannot
        // build an abo, a missing-data message replaces the screen.
        val intervalKey = holder?.intervalKey
        val abo = PushAboFactory.createIntervalAbo(requireContext(), connection, requestParams, intervalKey)
        if (abo == null) {
            PushUtils.showMissingDataMessage(context, false)
            return
        }
        val navigation = provideTalnolorViewNavigation(this)
        val activity = requireActivity()
        val fragment = IntervalPushScreen()
        BasePushScreen.initArguments(fragment, activity, abo, true, null, false)
        navigation.navigate(fragment, 7)
    }

    fun subscribeConnectionAlert(settings: String?) {
        // Returns silently when detached. Disabled subscriptions, a missing connection and expired
        // connections each end with a message instead of a subscription.
        val ctx = context ?: return
        if (subscriptionDisabled) {
            val builder = AlertDialog.Builder(ctx)
            builder.setTitle(R.string.haf_pushdialog_set_connection_alert)
            builder.setMessage(R.string.haf_connection_subscription_disabled)
            builder.setPositiveButton(R.string.haf_ok, DismissDialogListener())
            builder.show()
            return
        }
        val connection = getConnection2()
        if (connection == null || isConnectionExpired(connection)) {
            UiUtils.showToast(ctx, R.string.haf_navigation_reminder_expiration_message)
            return
        }
        // Without settings, an abo is built here and failure ends the method with a message. With
        // settings, a null abo and the settings go to the task.
        val abo: ConnectionPushAbo? = if (settings == null) {
            PushAboFactory.createConnectionAbo(ctx, connection, requestParams).let { result ->
                if (result == null) {
                    PushUtils.showMissingDataMessage(ctx, false)
                    return
                }
                result
            }
        } else null
        lifecycleScope.launch(block = SubscribeConnectionAlertTask(abo, settings, this))
    }

    fun subscribeConnectionAbo(connection: Connection) {
        // The request and the loading dialog exist before the abo check, so cancelling the dialog
        // can cancel the request. A failed abo creation returns before anything is launched.
        val request = SubscriptionRequest(requireContext())
        val dialog = LoadingDialog(requireContext())
        dialog.setOnCancelListener(CancelSubscriptionListener(request))
        val abo = PushAboFactory.createConnectionAbo(context, connection, requestParams)
        if (abo == null) {
            PushUtils.showMissingDataMessage(context, false)
            return
        }
        val callback = SubscriptionResultCallback(dialog, this, abo)
        // The subscription task runs on the main dispatcher, and SubscriptionResultCallback
        // receives the dialog, this screen and the abo.
        lifecycleScope.launch(Dispatchers.Main, block = SubscribeTask(abo, callback, request))
    }

    fun loadTariffs() {
        // Does nothing without a selection. Otherwise it refreshes the connection through the view
        // model's refresh task slot, which pull-to-refresh also uses.
        val connection = getConnection2() ?: return
        val viewModel = connectionListViewModel
        viewModel.launchTask(viewModel.refreshTask, RefreshConnectionTask(connection))
    }

    fun addToHistory(connection: Connection) {
        // The copy has its tariff cleared and its request flag reset before it is stored, so
        // History never keeps tariff data. The original keeps both.
        val clone = connection.copy()
        clone.tariff = null
        clone.tariffRequested = false
        History.add(clone, lastRequestTimestamp)
    }

    fun shareConnection() {
        val connection = getConnection2() ?: return
        val activity = requireActivity()
        // Sharing uses the arrival location and the arrival time combined with the connection
        // date. The dialog is shown only when it could be created.
        val location = connection.getArrival().location
        val time = connection.getArrival().time
        val dateTime = DateTimeConverter.combine(connection.date, time)
        val share = ShareConnectionDialog(activity, connection, location, dateTime)
        share.dialog?.show()
    }

    fun updateTrmBanners(connection: Connection?) {
        // Skipped without a connection or when the fragment is not attached, because the activity
        // lookups below need it.
        if (connection == null || !isAdded) return

        val locations = ArrayList<GeoPoint>()
        // Points are collected in travel order: each section's departure, then any walk polyline
        // points, then its arrival. Example: a walk with three polyline points followed by a
        // journey gives 2 + 3 + 2 = 7 points.
        for (part in connection.sections) {
            locations.add(part.getDeparture().location.geoPoint)
            if (part is IndividualSection) {
                locations.addAll(RouteUtils.getLocations(part.getPolyline()))
            }
            locations.add(part.getArrival().location.geoPoint)
        }

        val activity = requireActivity()

        val topContainer = requireActivity().findViewById<ViewGroup>(
            de.talnolor.common.R.id.trm_main_container_top
        )
        val bottomContainer = requireActivity().findViewById<ViewGroup>(
            de.talnolor.common.R.id.trm_main_container_bottom
        )

        // Without a banner service nothing is added and the containers keep their visibility.
        val trmService = TrmServiceProvider.getService() ?: return

        val topPlaceholder = topContainer?.findViewById<ViewGroup>(
            de.talnolor.common.R.id.trm_main_banner_placeholder_top
        )
        // Each banner is added only when its placeholder exists. Both containers are shown
        // afterwards, even when a placeholder was missing.
        if (topPlaceholder != null) {
            trmService.addBanner(activity, topPlaceholder, TrmBannerPosition.CONNECTION_DETAILS_TOP, locations)
        }

        val bottomPlaceholder = bottomContainer?.findViewById<ViewGroup>(
            de.talnolor.common.R.id.trm_main_banner_placeholder_bottom
        )
        if (bottomPlaceholder != null) {
            trmService.addBanner(activity, bottomPlaceholder, TrmBannerPosition.CONNECTION_DETAILS_BOTTOM, locations)
        }

        topContainer?.visibility = View.VISIBLE
        bottomContainer?.visibility = View.VISIBLE
    }

    fun updateMenuVisibility() {
        // Without the map, the map action depends on DETAILS_MAP_COMMAND and the list action is
        // hidden. With the map shown, only the list action is visible.
        if (mapVisible.value == false) {
            mapMenuAction?.setVisible(AppConfig.getInstance().getBoolean("DETAILS_MAP_COMMAND", false))
            listMenuAction?.setVisible(false)
        } else {
            listMenuAction?.setVisible(true)
            mapMenuAction?.setVisible(false)
        }
    }

    fun updateTariffState(loading: Boolean) {
        val connection = getConnection2()

        // While loading, the tariff pair is cleared and the progress bar is shown. After loading,
        // the holder and list are built from the connection's tariff. If loading has ended but no
        // connection is selected, the tariffs are left unchanged.
        if (loading) {
            tariffViewModel.tariffs.postValue(Pair(null, null))
            ViewUtils.setVisible(tariffProgress, true)
        } else if (connection != null) {
            val holder = TariffViewUtils.createTariffHolder(requireContext(), connection.tariff, true, connection)
            val tariffs = TariffViewUtils.createTariffList(requireContext(), connection.tariff, connection)
            // postValue delivers on the main thread later, so observers see the new tariffs after
            // this method returns.
            tariffViewModel.tariffs.postValue(Pair(holder, tariffs))
            ViewUtils.setVisible(tariffProgress, false)
        }

        // The quick action config is re-applied on every call, since its link and push getters
        // depend on tariff and connection state.
        quickActions?.setButtonConfig(quickActionsState)
    }

    fun refreshViews() {
        // View state updates always go through the UI thread, so callers on other threads may use
        // this.
        AppUtils.runOnUiThread(ViewStateUpdater(1, this))
    }

    fun openMapScreen() {
        // When mapActionAsBack is true, this returns to the previous map. Otherwise it pushes a
        // navigation map screen with the same fixed arguments as startNavigation, without touching
        // mapConnection.
        if (mapActionAsBack) {
            provideTalnolorViewNavigation(this).popBackStack()
        } else {
            provideTalnolorViewNavigation(this).navigate(
                NavigationMapScreen().apply {
                    arguments = MapScreenFragment
                        .createArguments(0, 1022, "default", null, false, false, false, false)
                        .apply {
                            putBoolean("de.talnolor.navigation.map.ARG_HIDE_START_STOP_BUTTON", false)
                            putBoolean("de.talnolor.navigation.map.ARG_DETAILS_ACTION_AS_BACK", true)
                            putString("de.talnolor.map.ARG_VIEWMODEL_SCOPE", "NavigationMapScreenScope")
                        }
                },
                7
            )
        }
    }

    fun storeWithActions(reminder: Boolean, push: Boolean) {
        // The connection is stored even when it has expired. The reminder and push reminder steps
        // run only for connections that have not expired.
        val connection = getConnection2() ?: return
        val expired = isConnectionExpired(connection)
        onConnectionStored(connection)

        if (reminder && !expired) {
            // The reminder task runs on a background thread, with its outcome handled by
            // ReminderTask.
            ConcurrencyUtils.runOnBackgroundThread(ReminderTask(1, connection, this))
        }

        if (push && !expired) {
            val type = Reminder.Type.CONNECTION_REMINDER
            TrackingUtils.trackReminderEvent(1, type)
            val reminderManager = ReminderManager.getInstance(requireContext())
            val newReminder = Reminder.create(requireContext(), connection, requestParams, type)
            val userContext = requireContext()
            NonNullLiveData(ArrayList<Any>())
            RssRepository.instance.store.refresh()
            RssRepository.instance.store.observeChannels().asLiveData()
            val account = PushAccounts.find(PushRegistrationHandler.getInstance().getUserId(userContext))
            // The new reminder is added with a flag that is true only when a push account exists
            // for the user id and is not anonymous.
            reminderManager.addReminder(newReminder, false, !(account == null || account.isAnonymous))
        }
    }

    fun setCurrentConnection(connection: Connection?) {
        // viewLifecycleOwner throws when no view exists, so this must run between onCreateView and
        // onDestroyView. Non-null connections also launch ShowConnectionOnMapTask, and the state
        // is written even for null.
        val owner = viewLifecycleOwner
        if (connection != null) {
            owner.lifecycleScope.launch(block = ShowConnectionOnMapTask(connection, this))
        }
        selectedConnectionState.value = connection
    }

    fun handleNavigation(manager: NavigationManager) {
        // Navigation is handled only for supported connections. An already navigable connection
        // opens the map. An enabled manager asks the user first. Otherwise StartNavigationTask
        // runs on a background thread.
        val connection = getConnection2()
        if (connection != null && !NavigationUtils.isUnsupported(connection)) {
            if (canNavigate(connection, manager)) {
                openMapScreen()
            } else if (manager.isEnabled) {
                NavigationUtils.showStartDialog(requireContext(), true, ConfirmNavigationCallback(connection, manager, this))
            } else {
                ConcurrencyUtils.runOnBackgroundThread(StartNavigationTask(connection, manager, this))
            }
        }
    }

    suspend fun updateMapHighlight(connection: Connection?) {
        // Null removes the drawn connection, if any, and waits for the removal to finish before
        // forgetting it. Without a drawn connection nothing happens.
        if (connection == null) {
            if (mapConnection == null) {
                return
            }
            mapViewModel.removeFromMap(mapConnection).join()
            mapConnection = null
            return
        }
        // Replaces the previously drawn connection, or draws fresh when none was drawn, and
        // suspends until the map job completes before remembering the new one.
        mapViewModel.replaceConnection(
            mapConnection,
            connection,
            MapConnectionStyle(),
            ConnectionDrawnCallback(connection, this)
        ).join()
        mapConnection = connection
    }

    suspend fun isPushEnabledForConnection(connection: Connection?): Boolean {
        if (connection == null) {
            return false
        }
        // False when there is no connection or the fragment is detached. Otherwise true when the
        // push database has a subscription or the reminder store has a reminder.
        val ctx = context ?: return false
        val subscribed: Boolean = PushRepository.withDatabase(HasSubscriptionQuery(connection))
        val reminderManager = ReminderManager.getInstance(ctx)
        // Reminder store reads are synchronised on the shared ReminderManager instance, the same
        // lock buildPushMenuItems uses.
        synchronized(reminderManager) {
            val hasReminder = reminderManager.reminderStore.hasReminder(connection)
            return subscribed || hasReminder
        }
    }

    suspend fun buildPushMenuItems(abo: StoredPushAbo?): ArrayList<ActionItem> {
        val items = ArrayList<ActionItem>()
        val config = AppConfig.getInstance()
        val ctx = requireContext()
        val singlePushEnabled = config.isPushTypeEnabled(1)
        val connection = getConnection2()
        val holder = getConnectionHolder()
        // With single push enabled, the first entry sets an alert when no abo exists, or deletes
        // it when an abo and a connection exist. Settings follow unless
        // PUSH_HIDE_SINGLE_PUSH_OPTIONS is set.
        if (singlePushEnabled) {
            if (abo == null) {
                items.add(
                    ActionItem(
                        ctx.getString(R.string.haf_pushdialog_set_connection_alert),
                        SetConnectionAlertAction(this)
                    )
                )
            } else if (connection != null) {
                items.add(
                    ActionItem(
                        ctx.getString(R.string.haf_pushdialog_delete_connection_alert),
                        DeleteConnectionAlertAction(connection, this)
                    )
                )
            }
            if (!config.getBoolean("PUSH_HIDE_SINGLE_PUSH_OPTIONS", false)) {
                items.add(
                    ActionItem(
                        ctx.getString(R.string.haf_pushdialog_individual_alert_settings),
                        IndividualAlertSettingsAction(1, this, abo)
                    )
                )
            }
        }
        if (connection != null && config.isPushTypeEnabled(2)) {
            // The commuter alert entry is omitted only when availability is exactly NO. Any other
            // availability keeps it.
            if (connection.commuterAlertAvailability != Availability.NO) {
                items.add(
                    ActionItem(
                        ctx.getString(R.string.haf_pushdialog_set_commuter_alert),
                        CommuterAlertAction(this, holder, connection)
                    )
                )
            }
        }
        // The message count shown in brackets comes from a database query on the abo. Example:
        // three stored messages give a title with [3] appended.
        if (abo != null && singlePushEnabled) {
            val messages: List<*> = PushRepository.withDatabase(LoadPushMessagesQuery(abo))
            val title = ctx.getString(R.string.haf_pushdialog_show_messages) + " [" + messages.size + "]"
            items.add(ActionItem(title, ShowPushMessagesAction(this, abo)))
        }
        if (config.isReminderEnabled()) {
            val reminderManager = ReminderManager.getInstance(ctx)
            // With reminders enabled, a stored reminder offers deletion and its absence offers a
            // change reminder. Exactly one of the two entries is added.
            val hasReminder = synchronized(reminderManager) {
                reminderManager.reminderStore.hasReminder(connection)
            }
            if (hasReminder) {
                items.add(
                    ActionItem(
                        ctx.getString(R.string.haf_pushdialog_delete_reminders),
                        DeleteRemindersAction(3, this)
                    )
                )
            } else {
                items.add(
                    ActionItem(
                        ctx.getString(R.string.haf_pushdialog_set_change_reminder),
                        SetChangeReminderAction(1, this)
                    )
                )
            }
        }
        return items
    }

    fun openTariffLink(screen: ConnectionDetailsScreen, link: ExternalLink?) {
        // A null link does nothing. Otherwise the link gets the passed screen's connection and
        // params before it opens, and tracking uses the tariffcontent-pressed event.
        if (link != null) {
            link.setConnection(screen.getConnection2())
            link.setRequestParams(screen.requestParams)
            ExternalLinkHandler.open(screen.requireActivity(), link, provideTalnolorViewNavigation(screen), "tariffcontent-pressed")
        }
    }

    class ActionItem(val title: String, val action: Runnable) {
        /**
         * toString returns the title, so the item reads as its label wherever it is rendered as a
         * string.
         */
        override fun toString(): String = title
    }

    inner class ShowAlternativesClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val connection = getConnection2()
            val params = requestParams
            // Alternatives need both a selected connection and request params. Without either, the
            // click does nothing.
            if (connection == null || params == null) return

            // Params for the alternatives search are derived from the original params and the
            // current connection, then passed to the alternatives screen.
            val derived = ConnectionRequestParams.derive(params, connection)
            val args = AlternativeConnectionsScreen.createArguments(derived, false, false, null, true, false)
            val fragment = AlternativeConnectionsScreen()
            fragment.arguments = args
            provideTalnolorViewNavigation(this@ConnectionDetailsScreen).navigate(fragment, 7)
        }
    }

    inner class CalendarClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val connection = getConnection2() ?: return
            Webbug.trackEvent("calendar-pressed")
            // Does nothing without a selection. Otherwise it tracks the press and exports in a
            // coroutine tied to the fragment lifecycle.
            lifecycleScope.launch(block = CalendarExportTask(connection, this@ConnectionDetailsScreen))
        }
    }

    inner class ItemClickListener : CustomListView.OnItemClickListener {
        override fun onItemClick(position: Int, view: View, parent: CustomListView) {
            // Rows are told apart by their view tag. Without an adapter the tag is ignored and the
            // click does nothing.
            val tag = if (connectionAdapter != null) view.tag else null
            when (tag) {
                is JourneySection -> {
                    if (connectionAdapter != null) {
                        val journey = tag.journey
                        // Journey details open only when the journey carries details. Other
                        // journey rows ignore the click.
                        if (journey.details != null) {
                            val detailsFragment = JourneyDetailsFragment.create(
                                requireActivity(),
                                journey,
                                ConnectionSection.departureStop(tag)
                            )
                            provideTalnolorViewNavigation(this@ConnectionDetailsScreen).navigate(detailsFragment, 7)
                        }
                    }
                }
                is IndividualSection -> {
                    val connection = connectionAdapter?.connection ?: return
                    val mapFragment = MapScreenFragment.newInstance("default")
                    setCurrentConnection(connection)
                    val route = tag.route
                    // The map zooms to the route points when the route has geometry and at least
                    // one point. Otherwise it zooms to the departure and arrival stops, and skips
                    // zooming when either point is missing.
                    if (route.hasGeometry() && route.getPoints().isNotEmpty()) {
                        val zoomBounds = route.getPoints().toTypedArray()
                        mapViewModel.setZoomPosition(ZoomPositionBuilder().setBoundsValue(*zoomBounds))
                    } else {
                        val from = ConnectionSection.departureStop(tag).location.geoPoint
                        val to = ConnectionSection.arrivalStop(tag).location.geoPoint
                        if (from != null && to != null) {
                            mapViewModel.setZoomPosition(ZoomPositionBuilder().setBoundsValue(from, to))
                        }
                    }
                    provideTalnolorViewNavigation(this@ConnectionDetailsScreen).navigate(mapFragment, 7)
                }
                is StationItem -> {
                    val adapter = connectionAdapter ?: return
                    val connection = adapter.connection
                    // The departure time is preferred, then the arrival time. Without either, the
                    // REQUEST_NOW_SETS_NOW_MODE flag decides: false passes the current time, true
                    // passes null.
                    val time = tag.departureTime ?: tag.arrivalTime
                    val dateTime = if (time == null) {
                        if (!AppConfig.getInstance().getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
                            DateTimeUtils.nowAsSystemDateTime()
                        } else {
                            null
                        }
                    } else {
                        DateTimeConverter.combine(connection.date, time)
                    }
                    val stopFragment = StationTableScreenFactory.create(
                        StationTableConfig(
                            null,
                            StationTableMode.INFO
                        ),
                        tag.location,
                        dateTime
                    )
                    provideTalnolorViewNavigation(this@ConnectionDetailsScreen).navigate(stopFragment, 7)
                }
            }
        }
    }

    inner class ShareClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Webbug.trackEvent("share-pressed")
            shareConnection()
        }
    }

    inner class ExternalContentClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val value: TariffInfoHolder? = tariffViewModel.tariffHolder.value
            val link = value?.externalLink
            if (link != null) {
                link.setConnection(getConnection2())
                link.setRequestParams(requestParams)
                ExternalLinkHandler.open(
                    requireActivity(),
                    link,
                    provideTalnolorViewNavigation(this@ConnectionDetailsScreen),
                    "tariffcontent-bar-pressed"
                )
            }
        }
    }

    inner class HeadPageChangeCallback : ViewPager2.OnPageChangeCallback() {
        /**
         * Set while the pager reports a non-zero pixel offset. It lets a settled position count as
         * a page change only after real movement.
         */
        var pendingSwitch: Boolean = false

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val value = connectionViewModel.selectedConnection.value
            // Page events are ignored when the selection has no holder, since there is nothing to
            // swipe through.
            val holder = value?.holder ?: return

            if (positionOffsetPixels != 0) {
                pendingSwitch = true
                return
            }

            if (!pendingSwitch) return
            pendingSwitch = false

            // Right-to-left pages are mirrored back to holder order. Example: with three
            // connections, position 0 maps to index 2.
            val index = if (isRtl) {
                holder.lastIndex - position
            } else {
                position
            }

            val connection = holder.connections[index]
            // Only a different connection is applied. It is also written to the arguments, so a
            // recreated screen starts with the swiped-to connection.
            if (connection !== value.connection) {
                connectionViewModel.setSelectedConnection(value.groupId, connection)
                val bundle = requireArguments()
                val activity = requireActivity()
                ArgumentStore.put(bundle, activity, "de.talnolor.arguments.details.connection", connection)
            }
        }
    }

    inner class FadeOutAnimationListener(
        val group: ViewGroup
    ) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            // The content disappears only when the fade-out ends. The menu then switches to the
            // list action, and the follow-up task is posted 300 ms later on this thread's handler.
            group.visibility = View.GONE
            updateMenuVisibility()
            val handler = Handler()
            handler.postDelayed(
                FadeOutFinishedTask(this@ConnectionDetailsScreen, handler),
                300L
            )
        }
    }

    inner class FadeInAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            // The menu switches back once the fade-in ends, and the follow-up task runs 300 ms
            // later.
            updateMenuVisibility()
            val handler = Handler()
            handler.postDelayed(FadeInFinishedTask(this@ConnectionDetailsScreen, handler), 300L)
        }
    }

    inner class MapClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Webbug.trackEvent("map-pressed")
            // Only mapVisible changes here. Its observer performs the actual showMap.
            mapVisible.value = true
        }
    }

    inner class WalkSectionListener : ConnectionAdapter.OnWalkSectionClickListener {
        override fun onSectionClick(section: IndividualSection) {
            val adapter = connectionAdapter ?: return
            // Needs an adapter with a connection. The map opens with this screen's title and a
            // connection layer.
            val connection = adapter.connection ?: return
            val navigation = provideTalnolorViewNavigation(this@ConnectionDetailsScreen)
            val title = getTitle()
            val mapFragment = MapScreenFragment.newInstance("default")
            mapFragment.setTitle(title)
            val layers = ArrayList<LiveMapData>()
            layers.add(
                LiveMapData.ConnectionData(connection, false)
            )
            // QUICK_WALK_DIRECTIONS_CONNECTION_DETAILS adds walk directions for the section.
            // Otherwise a plain section layer is added.
            if (MainConfig.getInstance().getBoolean("QUICK_WALK_DIRECTIONS_CONNECTION_DETAILS", false)) {
                layers.add(
                    LiveMapData.WalkDirectionsData(connection, section, true)
                )
            } else {
                layers.add(
                    LiveMapData.SectionData(section)
                )
            }
            val args = mapFragment.requireArguments()
            MapScreenFragment.setMapData(args, MapCoverage.fromFragment(this@ConnectionDetailsScreen), layers)
            navigation.navigate(mapFragment, 7)
        }
    }

    inner class QuickactionListener : QuickactionView.ButtonConfig() {
        var navigateAllowed: Boolean = false
        val settings: AppConfig = AppConfig.getInstance()

        override fun getLinkText(): String? {
            val value: TariffInfoHolder? = tariffViewModel.tariffHolder.value
            return value?.externalLink?.getText()
        }

        override fun isSaveCalendarEnabled(): Boolean = settings.getBoolean("DETAILS_SAVE_CALENDAR", false)

        override fun isExportEnabled(): Boolean {
            // When export is a menu action this button is off. Otherwise any enabled export
            // channel turns it on, checked in order: email, SMS only when the device can send it,
            // calendar, then location (default false).
            if (settings.getBoolean("DETAILS_EXPORT_COMMAND", false)) return false
            if (settings.getBoolean("EXPORT_DIALOG_EMAIL", true)) return true
            if (settings.getBoolean("EXPORT_DIALOG_SMS", true)
                && AppUtils.isSMSAvailable(requireContext())
            ) return true
            if (settings.getBoolean("EXPORT_DIALOG_CALENDAR", true)) return true
            return settings.getBoolean("EXPORT_DIALOG_LOCATION", false)
        }

        override fun hasExternalLink(): Boolean {
            val value: TariffInfoHolder? = tariffViewModel.tariffHolder.value
            return value?.externalLink != null
        }

        /**
         * The map button needs maps enabled and is suppressed when the map is offered as a menu
         * command instead.
         */
        override fun isMapEnabled(): Boolean =
            settings.getBoolean("USE_MAPS", true)
                && !settings.getBoolean("DETAILS_MAP_COMMAND", false)

        override fun isNavigateEnabled(): Boolean =
            NavigationServiceRegistry.getService() != null
                || (settings.navigationType == NavigationType.INTERNAL && navigateAllowed)

        override fun isPushEnabled(): Boolean {
            val connection = getConnection2() ?: return false
            // && binds tighter than ||, so reminders count only together with
            // DETAILS_NEW_PUSH_ACTIVATION, while either push type counts alone.
            val pushAvailable = settings.isPushTypeEnabled(1)
                    || settings.isPushTypeEnabled(2)
                    || settings.isReminderEnabled() && settings.getBoolean("DETAILS_NEW_PUSH_ACTIVATION", false)

            // Even with push available, connections that are only walk, bike or car hide the
            // button when PUSH_HIDE_FOR_IV_CONNECTIONS is set.
            return pushAvailable && (
                !AppConfig.getInstance().getBoolean("PUSH_HIDE_FOR_IV_CONNECTIONS", false)
                    || !isIndividualTransportOnly(connection)
            )
        }

        override fun isSaveEnabled(): Boolean {
            // Saving needs a reconstruction key on the connection and stored connections enabled
            // in the config.
            val connection = getConnection2()
            return connection?.reconstructionKey != null
                    && settings.getBoolean("ENABLE_STORED_CONNECTIONS", false)
        }
    }

    inner class NavigationStatusListener : NavigationListener {
        var manager: NavigationManager? = null

        override fun onStatusUpdate(status: NavigationStatus): Boolean {
            val ordinal = status.ordinal
            // Ordinals 0 and 3 refresh the navigate button. Ordinal 18 first launches
            // NavigationReadyTask, then refreshes. Every other status is ignored, and true is
            // always returned.
            if (ordinal != 0 && ordinal != 3) {
                if (ordinal == 18) {
                    lifecycleScope.launch(block = NavigationReadyTask(this@ConnectionDetailsScreen))
                    updateNavigationState()
                }
            } else {
                updateNavigationState()
            }
            return true
        }

        override fun onProgressChanged(progress: Int, max: Int) {}

        fun updateNavigationState() {
            // Recomputes navigability for the current connection with the remembered manager, and
            // updates both the button and navigateEnabled.
            val navigable = canNavigate(getConnection2(), manager)
            quickActions?.setNavigateButtonState(navigable)
            navigateEnabled = navigable
        }
    }

    inner class NavigateClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Navigation waits for coarse location permission, and
            // LocationPermissionResultCallback continues once the user answers.
            locationPermissionLauncher.launch(arrayOf("android.permission.ACCESS_COARSE_LOCATION"), null)
            Webbug.trackEvent("navigate-pressed")
        }
    }

    inner class ConnectionActionListener : ConnectionAdapter.PreviewMapListener {
        override fun hasPreviewMap(connection: Connection, index: Int, navigate: Boolean): Boolean {
            val alternatives = connection.sections[index].getAlternatives()
            // With navigate true the earlier alternative is checked, otherwise the later one. A
            // missing alternative means no preview map.
            val map = if (navigate) alternatives.earlier else alternatives.later
            return map != null
        }

        override fun onPreviewMapClick(connection: Connection, index: Int, navigate: Boolean, extra: Int) {
            val viewModel = connectionListViewModel
            val params = requestParams
            // Loads the alternative through the view model's refresh task slot, with the section
            // index, the extra value, the current params and the direction flag.
            viewModel.launchTask(viewModel.refreshTask, LoadAlternativeTask(index, extra, params, connection, navigate))
        }
    }

    inner class PushClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Webbug.trackEvent("push-pressed")
            val newActivation = AppConfig.getInstance().getBoolean(
                "DETAILS_NEW_PUSH_ACTIVATION", false
            )
            // DETAILS_NEW_PUSH_ACTIVATION chooses between the new activation flow and the classic
            // options flow, each run in the fragment's lifecycle scope.
            if (newActivation) {
                lifecycleScope.launch(block = NewPushActivationTask(this@ConnectionDetailsScreen))
            } else {
                lifecycleScope.launch(block = PushOptionsTask(this@ConnectionDetailsScreen))
            }
        }
    }

    inner class SaveClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val connection = getConnection2() ?: return
            val stored = History.isStored(connection)
            // A stored connection is deleted, and a long snackbar offers undo through
            // UndoDeleteListener. The snackbar appears only when the content group exists.
            if (stored) {
                Webbug.trackEvent("mytrips-deleted")
                History.delete(connection, true)
                quickActions?.setSaveButtonState(false)
                val snack = contentGroup?.let {
                    SnackbarUtils.createSnackbar(
                        it,
                        R.string.haf_toast_connection_erased,
                        Snackbar.LENGTH_LONG
                    )
                }
                if (snack != null) {
                    snack.setAction(R.string.haf_undo, UndoDeleteListener(connection, this@ConnectionDetailsScreen))
                    snack.show()
                }
            } else if (isConnectionExpired(connection)) {
                Webbug.trackEvent("mytrips-saved")
                UiUtils.showToast(context, R.string.haf_toast_connection_not_stored_expired)
            } else {
                Webbug.trackEvent("mytrips-saved")
                // With the store dialog enabled, a background task handles saving. Otherwise the
                // connection is stored directly, after History is checked again.
                if (AppConfig.getInstance().getBoolean("STORED_CONNECTIONS_SHOW_DIALOG", false)) {
                    ConcurrencyUtils.runOnBackgroundThread(
                        StoreConnectionDialogTask(connection, this@ConnectionDetailsScreen, this)
                    )
                } else if (!History.isStored(connection)) {
                    onConnectionStored(connection)
                }
            }
        }
    }

    inner class FadeVisibilityListener(
        val visible: Boolean
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            // The sticky container's final visibility is applied when its fade ends, so it stays
            // visible throughout the fade animation.
            ViewUtils.setVisible(stickyContainer, visible)
        }
    }

    inner class RefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Pull-to-refresh refreshes the selected connection rather than only its tariffs, and
            // does nothing without a selection.
            loadTariffs()
        }
    }

    companion object {
        fun canNavigate(connection: Connection?, manager: NavigationManager?): Boolean {
            // All three conditions must hold: internal navigation type, a connection present in
            // the active connection repository, and an enabled manager. A null manager yields
            // false.
            return AppConfig.getInstance().navigationType == NavigationType.INTERNAL
                    && History.getActiveConnectionRepository().getItem(connection) != null
                    && manager != null && manager.isEnabled
        }

        fun isIndividualTransportOnly(connection: Connection): Boolean {
            val policy = connection.policy
            // Only the WALKONLY, BIKEONLY and CARONLY policies count. Every other policy,
            // including mixed ones, does not.
            return policy == ConnectionPolicy.WALKONLY
                    || policy == ConnectionPolicy.BIKEONLY
                    || policy == ConnectionPolicy.CARONLY
        }

        fun showSubscriptionMessage(iconRes: Int, group: ViewGroup, message: String) {
            // The first call inflates the stub. A ViewStub removes itself when inflated, so later
            // calls find the view under subscription_state_message. Without either, nothing is
            // shown.
            val view: View? = if (group.findViewById<View>(R.id.stub_subscription_state_message) != null) {
                val stub = group.findViewById<View>(R.id.stub_subscription_state_message) as ViewStub
                stub.inflate()
            } else {
                group.findViewById(R.id.subscription_state_message)
            }
            if (view != null) {
                val icon: ImageView = view.findViewById(R.id.attribute_icon)
                icon.setImageResource(iconRes)
                val text = view.findViewById<TextView>(R.id.attribute_text)
                text.text = message
                view.visibility = View.VISIBLE
            }
        }

        // A connection counts as expired two hours after its arrival
        fun isConnectionExpired(connection: Connection): Boolean {
            val arrival = DateTimeFactory.create(connection.date, connection.getArrival().time)
            arrival.addMinutes(120)
            val now = MutableDateTime.nowToSystemDateTime()
            // Example: arrival at 10:15 gives a cutoff of 12:15, so at 12:16 the comparison is
            // negative and the connection counts as expired, while at 12:15 it does not.
            return arrival.compare(now, false) < 0
        }
    }
}
