/*
 * Runs a map screen fragment that connects a MapViewModel to a MapComponent, a classic Flyout and
 * a ComposeFlyout. onCreate reads the arguments, restores offline map paths and registers
 * MapComponentInitializer on the map configuration. onCreateView inflates the layout only once and
 * reuses that view on later view creations; initMap then registers content and geometry sources
 * and the flyout, and observeViewModel subscribes the current view to the view model streams. Map
 * clicks and geo events go back into the view model, whose flyout stream drives showFlyout;
 * showFlyout picks a provider for each FlyoutType and falls back to the compose flyout. The
 * companion functions write the bundle keys that onCreate, onCreateView and initMap read back.
 */
package haf

import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.navigationactions.MobilityMap
import de.talnolor.data.GeoRect
import de.talnolor.data.MapGeometry
import de.talnolor.map.screen.ComposeFlyout
import de.talnolor.map.screen.MapScreenShowInObserver
import de.talnolor.map.viewmodel.LocationActionHandler
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.set
import de.talnolor.maps.LocationParams
import de.talnolor.maps.LocationParamsType
import de.talnolor.maps.MapLine
import de.talnolor.maps.TileUrlProvider
import de.talnolor.maps.component.MapComponent
import de.talnolor.maps.component.MapComponentViewModel
import de.talnolor.maps.component.ZoomPositionBuilder
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.events.GeoEvent
import de.talnolor.maps.events.JourneyGeoEvent
import de.talnolor.maps.events.LocationGeoEvent
import de.talnolor.maps.events.MapClickEvent
import de.talnolor.maps.floorchooser.FloorChooserView
import de.talnolor.maps.flyout.ClusterFlyoutProvider
import de.talnolor.maps.flyout.Flyout
import de.talnolor.maps.flyout.FlyoutViewProvider
import de.talnolor.maps.flyout.LocationFlyoutProvider
import de.talnolor.maps.flyout.LocationListFlyoutProvider
import de.talnolor.maps.flyout.MapGeometryFlyoutProvider
import de.talnolor.maps.flyout.MobilityMapLocationFlyoutProvider
import de.talnolor.maps.flyout.SimpleLocationFlyoutProvider
import de.talnolor.maps.flyout.TrainFlyoutViewProvider
import de.talnolor.maps.flyout.WalkDirectionsFlyoutProvider
import de.talnolor.maps.view.BasicMapContent
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.maps.view.MapHintContainerView
import de.talnolor.maps.view.MobilityMapShortcutView
import de.talnolor.tracking.Webbug
import de.talnolor.utils.DimensionRect
import de.talnolor.utils.GeoUtils
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.BindingUtils
import de.talnolor.utils.livedata.observeContent
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.wrapInCameraPermission
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Open so subclasses can replace the content, the history and planner flyout providers and the
 * mobility flyout content providers. On first creation the fragment keeps its view and map
 * component across view recreation, because onCreate sets retainView.
 */
open class RouteDetailsFragment : BaseFragment() {

    /**
     * Set by setupFlyout. observeViewModel copies the type of the current flyout request into it.
     */
    var flyoutListener: MapFlyoutListener? = null
    lateinit var configuration: MapConfiguration
    lateinit var mapComponent: MapComponent
    /**
     * When non-null, the mapAccessible observer changes accessibility on the view this helper
     * references, not on viewScreen.
     */
    var accessibilityHelper: MapAccessibilityHelper? = null
    lateinit var layerManager: TileLayerManager
    lateinit var cameraPermissionRequest: ActivityResultLauncher<Array<String>>
    /**
     * Extra top inset. setMapPadding adds it to the map's top padding, and the focus listener in
     * initMap uses it as the top of the target rectangle. It stays 0 unless something assigns it.
     */
    var topPadding = 0
    var favoriteLocationsProvider: FavoriteLocationsProvider? = null
    /**
     * The job of the latest asynchronous lookup started by requestLocationAt. It is cancelled
     * before a new lookup starts.
     */
    var pendingJob: Job? = null
    /**
     * True only while the pendingJob coroutine is inside its try block. requestLocationAt uses it
     * to drop repeated short clicks.
     */
    var requestInFlight = false
    var floorChooserListener: FloorChangedListener? = null
    /**
     * Inflated once in onCreateView and reused on later view creations, so it outlives single view
     * lifecycles.
     */
    lateinit var viewScreen: ViewGroup
    lateinit var notificationView: MapHintContainerView
    var composeFlyout: ComposeFlyout? = null
    var flyout: Flyout? = null
    /**
     * Kept so onCreateView can add it to the compose flyout again after onDestroyView has cleared
     * the height listeners.
     */
    private var connectionFocusListener: ((Int) -> Unit)? = null

    val locationHelper by lazy { MapLocationHelper(requireContext(), viewModel) }
    /**
     * Throws on first access if the arguments lack the config name. createArguments always writes
     * it.
     */
    val configKey: String by lazy {
        arguments?.getString("de.talnolor.map.ARG_CONFIG_NAME")!!
    }
    /**
     * Source of the raw map component events that onCreateView observes on each view creation.
     */
    val componentViewModel: MapComponentViewModel by viewModels()
    /**
     * Nullable because the content may lack a floor chooser. Looking it up forces the lazy
     * creation of content.
     */
    val floorChooser: FloorChooserView? by lazy {
        content.findViewById<FloorChooserView>(R.id.view_map_floor_chooser)
    }
    /**
     * Gathers the content sources added in initMap. It is built from the view model's zoom level
     * and location selection on first use.
     */
    val flyoutManager by lazy {
        MapContentManager(configuration, viewModel.zoomLevel, viewModel.locationSelection, MapThreading.dispatcher)
    }
    /**
     * Filled in initMap. The zoomed geometries are debounced by 1000 ms, so a burst of zoom
     * changes produces one update.
     */
    val geometryFlows = ArrayList<GeometrySource<MapGeometry>>()
    val mobilityLocations by lazy { MobilityLocationProvider(viewModel, configuration) }
    /**
     * Resolved for this screen on first use. Many lazy fields below read it, so the first use of
     * any of them creates it.
     */
    val viewModel: MapViewModel by lazy { MapViewModel.forScreen(this) }
    /**
     * Reads the tracking flag and the current zoom only once, on first access. A configuration
     * that arrives later does not change them.
     */
    val liveMapState by lazy {
        LiveMapTracker(
            mapComponent,
            viewModel.mapConfiguration.value?.liveMapConfiguration?.trackingEnabled ?: false,
            viewModel.zoomLevel.value
        )
    }
    val historyController by lazy { LiveJourneyLoader(requireContext()) }
    val mapController by lazy { JourneyMarkerController(requireContext(), mapComponent, liveMapState) }
    /**
     * Evaluated only once. It is null when the configuration has no network layer at first access;
     * the liveMapSettings observer then skips all network layer handling.
     */
    val networkLayer by lazy {
        val layerConfiguration = viewModel.mapConfiguration.value?.networkLayer
        if (layerConfiguration != null) {
            NetworkTileProvider(
                requireContext(),
                layerConfiguration,
                NetworkLayerClickListener(this),
                NetworkLayerDataListener(this)
            ).apply {
                // Only the layer with id network is used, and it is drawn at z-index 500.
                setLayerIds(HashSet(listOf("network")))
                zIndex = 500.0f
            }
        } else {
            null
        }
    }
    /**
     * Open so subclasses can supply other content. Creating it registers a search listener bound
     * to this fragment.
     */
    open val content: BasicMapContent by lazy {
        DefaultMapContent(requireContext()).apply {
            setOnLocationSearchListener(MapLocationSearchListener(this@RouteDetailsFragment))
        }
    }
    val titleProvider by lazy {
        ScreenTitle(
            context,
            context?.getString(R.string.haf_nav_title_home)
        )
    }
    /**
     * Both keys end with configKey, so map screens with different configurations each receive only
     * their own fragment results; for example, configKey livemap yields a key ending in :livemap.
     */
    val resultKeySettings by lazy {
        "de.talnolor.fragmentresultlistener.mapsettings:$configKey"
    }
    val resultKeyLocSearch by lazy {
        "de.talnolor.fragmentresultlistener.maplocsearch:$configKey"
    }
    /**
     * Created when onCreate attaches its result listener. It needs the activity's fragment manager
     * and the navigation at that point.
     */
    val resultListener: LocationSearchHandler by lazy {
        LocationSearchResultHandler(
            this,
            provideTalnolorViewNavigation(),
            requireActivity().supportFragmentManager,
            resultKeyLocSearch
        )
    }

    /**
     * The default throws. showFlyout reads this property for FlyoutType.ConnectionHistory, so a
     * subclass that lets that type be requested must override it.
     */
    open val flyoutHistoryProvider: FlyoutViewProvider
        get() = throw IllegalArgumentException("This map does not support connection history flyouts")

    /**
     * The default throws. showFlyout reads this property for FlyoutType.MapPlanner, so a subclass
     * that lets that type be requested must override it.
     */
    open val plannerFlyoutProvider: FlyoutViewProvider
        get() = throw IllegalArgumentException("This map does not support map planner flyouts")

    /**
     * Collapses or closes a classic flyout that no longer matches the requested one.
     * @return true if the flyout was collapsed or closed
     */
    open fun dismissStaleFlyout(): Boolean {
        val screenFlyout = flyout
        if (screenFlyout != null && screenFlyout.getContentProvider() != null) {
            // A pending type takes precedence over the current type, so a flyout that is already
            // switching is compared by its target type.
            val shownType = screenFlyout.pendingType ?: screenFlyout.currentType
            if (shownType != viewModel.currentFlyout?.type && screenFlyout.getState() != Flyout.State.CLOSED) {
                // States are matched by ordinal. Ordinal 1 calls close(false). Ordinal 3 collapses
                // when the settings allow it and closes otherwise. Other states that are not
                // closed get no call, but the method still returns true.
                when (screenFlyout.getState().ordinal) {
                    1 -> screenFlyout.close(false)
                    3 -> if (screenFlyout.settings.collapsible) {
                        screenFlyout.collapse()
                    } else {
                        screenFlyout.close(false)
                    }
                }
                return true
            }
        }
        return false
    }

    open fun onGeoEvent(event: GeoEvent) {
        if (event is LocationGeoEvent) {
            // The location is selected with a flyout, without animation and with the event's
            // location params, before the event is tracked.
            viewModel.select(event.location, true, animate = false, locationParams = event.locationParams)
            // Maps the location type to a tracking label. Any other type becomes unknown.
            val type = when (event.location.type) {
                LocationType.STATION -> "station"
                LocationType.ADDRESS -> "address"
                LocationType.POI -> "poi"
                LocationType.COORDINATE -> "coordinate"
                else -> "unknown"
            }
            val typeParameter = Webbug.EventParameter("type", type)
            // POI and station labels carry a suffix. A POI whose icon name is bus is sent as
            // poi-bus, and a station as station- plus its category. A null icon name is joined in
            // as the text null.
            if (type == "poi") {
                Webbug.trackEvent(
                    "map-location-selected",
                    Webbug.EventParameter("type", "poi-" + event.location.icon?.name)
                )
            } else if (type == "station") {
                Webbug.trackEvent(
                    "map-location-selected",
                    Webbug.EventParameter("type", "station-" + event.location.stationInfo.category)
                )
            } else {
                Webbug.trackEvent("map-location-selected", typeParameter)
            }
        } else if (event is JourneyGeoEvent) {
            // Journey clicks go to the marker controller, and plain map clicks go to the view
            // model.
            mapController.onJourneyClicked(viewModel, event)
        } else if (event is MapClickEvent) {
            viewModel.onMapClicked(event)
        }
    }

    open fun setupFlyout(configuration: MapConfiguration, flyout: Flyout) {
        // Adds two listeners: a MapFlyoutListener, also kept in flyoutListener, and a close
        // listener that reports closing to the view model.
        val listener = MapFlyoutListener(viewScreen, viewModel, mapComponent)
        val listeners = flyout.listeners
        listeners.add(listener)
        flyoutListener = listener
        listeners.add(object : Flyout.OnCloseListener {
            override fun onClosed() {
                viewModel.onFlyoutClosed()
            }
        })
    }

    /**
     * Runs once the configuration is known. It adds the configuration source before the mobility
     * source, registers the geometry sources, wires the classic flyout if the layout has one,
     * installs the connection focus listener if requested, and then calls observeViewModel.
     */
    open fun initMap(mapConfiguration: MapConfiguration) {
        flyoutManager.addSource(
            ConfigurationContentSource(configuration, viewModel.zoomLevel, viewModel.visibleArea)
        )
        flyoutManager.addSource(mobilityLocations)
        geometryFlows.add(LiveGeometrySource(viewModel.mapGeometries.asLiveData()))
        geometryFlows.add(LiveGeometrySource(viewModel.zoomedGeometries.debounce(1000L).asLiveData()))
        flyout = viewScreen.findViewById<Flyout>(R.id.view_map_flyout2)?.also {
            setupFlyout(configuration, it)
        }
        composeFlyout = viewScreen.findViewById(R.id.view_map_compose_flyout)
        // Set only when the argument is set. The listener receives the compose flyout's new height
        // in the same units as the view height, and does nothing while that flyout is expanded.
        if (requireArguments().getBoolean("de.talnolor.arguments.KEEP_CONNECTION_IN_FOCUS", false)) {
            // keeps the shown connection visible above the compose flyout
            val focusListener = { flyoutHeight: Int ->
                if (composeFlyout?.currentState() != ComposeFlyoutState.EXPANDED) {
                    // Uses the first map data entry whose request carries a Connection. If that
                    // entry is missing or has no map data, no zoom happens.
                    val entry = viewModel.mapDataEntries.value.firstOrNull { it.request.data is Connection }
                    val contentBounds = entry?.mapData
                    if (contentBounds != null) {
                        // Collects every point of the connection's lines and every location that
                        // has a geo point, so the box covers the whole route.
                        val bounds = ArrayList<GeoPoint>()

                        for (line in contentBounds.mapShapes.filterIsInstance<MapLine>()) {
                            bounds.addAll(line.lineAsList)
                        }
                        for (params in contentBounds.locations) {
                            val point = params.location.geoPoint
                            if (point != null) {
                                bounds.add(point)
                            }
                        }

                        val boundingBox = GeoRect.fromPoints(bounds)
                        // The target area is the part of the screen below topPadding and above the
                        // flyout. For a 1000x2000 view with topPadding 100 and a 600 flyout, it is
                        // (0,100,1000,1400); the 5 % insets of 50 and 65 give (50,165,950,1335).
                        val rect = Rect(
                            0,
                            topPadding,
                            viewScreen.width,
                            viewScreen.height - flyoutHeight
                        )
                        rect.inset(
                            (rect.width() * 0.05f).roundToInt(),
                            (rect.height() * 0.05f).roundToInt()
                        )
                        val model = viewModel
                        val builder = ZoomPositionBuilder()
                        val projection = mapComponent.projection
                        // No zoom happens while the map has no projection yet.
                        if (projection != null) {
                            model.zoom(
                                builder.moveBoundingBoxToRect(projection, boundingBox, rect).setIsAnimated(true)
                            )
                        }
                    }
                }
                Unit
            }
            // Stored so onCreateView can register it again after onDestroyView has cleared the
            // height listeners.
            connectionFocusListener = focusListener
            composeFlyout?.heightChangedListeners?.add(focusListener)
        }
        observeViewModel(mapConfiguration)
    }

    /**
     * Binds the current view lifecycle to the view model. It runs again on each recreation of the
     * retained view, so observers are tied to viewLifecycleOwner and are dropped with the view.
     */
    open fun observeViewModel(mapConfiguration: MapConfiguration) {
        // The map fragment is attached first. On a later view creation, onCreateView empties this
        // container before this runs again.
        childFragmentManager.commit {
            replace(R.id.frag_map_container, mapComponent.mapFragment)
        }

        // Gives the flyout listener the type of any request that is already pending.
        flyoutListener?.flyoutType = viewModel.flyoutRequest.value?.type

        viewScreen.findViewById<MobilityMapShortcutView>(R.id.view_map_fastselector)
            ?.setUp(viewModel, viewLifecycleOwner)

        mapController.setupObservers(viewModel, viewLifecycleOwner)

        historyController.setupObservers(viewModel, viewLifecycleOwner)

        // These observers unwrap with !!, so the history loader must not emit null.
        historyController.hasJourneys.observe(viewLifecycleOwner) {
            viewModel.setHasJourneys(it!!)
        }
        historyController.journeys.observe(viewLifecycleOwner) {
            viewModel.setJourneys(it!!)
        }
        historyController.journeyCount.observe(viewLifecycleOwner) {
            // A count of zero or less is not shown.
            if (it!! > 0) {
                viewModel.showJourneyCount(it)
            }
        }

        // Expanded live map mode always turns the crosshair off. Otherwise the
        // EXPANDING_MAP_WITH_CROSSHAIR config flag decides, with true as the default.
        liveMapState.expandedMode.observe(viewLifecycleOwner) { expandedMapMode ->
            if (expandedMapMode!!) {
                viewModel.crosshairEnabled.set(false)
            } else {
                viewModel.crosshairEnabled.set(
                    MainConfig.INSTANCE.getBoolean("EXPANDING_MAP_WITH_CROSSHAIR", true)
                )
            }
        }

        // distinctUntilChanged drops an immediate repeat of the same zoom builder, so the map is
        // not zoomed twice in a row to the same target.
        liveMapState.zoom.distinctUntilChanged().observe(viewLifecycleOwner) { builder ->
            if (builder != null) {
                viewModel.zoom(builder)
            }
        }

        viewModel.hasLiveMapButtons.observe(viewLifecycleOwner) {
            content.setHasLiveMapButtons(it!!)
        }

        MobilityMarkerBinder(
            requireContext(),
            viewModel,
            mobilityLocations.locations,
            mapComponent,
            viewLifecycleOwner
        )

        content.bind(viewLifecycleOwner, childFragmentManager, viewModel, provideTalnolorViewNavigation())

        viewModel.myLocationEnabled.observe(viewLifecycleOwner) {
            mapComponent.setMyLocationEnabled(it!!)
        }

        // Only a tracked journey with params opens a journey flyout. A null value closes nothing
        // here.
        viewModel.trackedJourney.distinctUntilChanged().observe(viewLifecycleOwner) { trackedJourney ->
            val params = trackedJourney?.params
            if (params != null) {
                viewModel.showFlyout(FlyoutType.Journey(params))
            }
        }

        // With showFlyout, the zoom level is passed only if a zoom was requested. Without a
        // flyout, the map focuses directly and the request flag is reset, so a redelivered
        // selection does not zoom again.
        viewModel.locationSelection.observe(viewLifecycleOwner) { selection ->
            if (selection != null) {
                val location = selection.location
                if (selection.showFlyout) {
                    showLocationFlyout(
                        location,
                        selection.locationParams,
                        true,
                        if (selection.zoomRequested) selection.zoomLevel else null
                    )
                } else {
                    if (selection.zoomRequested) {
                        viewModel.focusLocation(location, selection.zoomLevel, selection.animated)
                    }
                    selection.zoomRequested = false
                }
            }
        }

        // This variable is local to each call, so after a view recreation the first point is
        // always applied. The comparison runs inside a coroutine on the fragment's lifecycle
        // scope.
        var lastScreenLocation: GeoPoint? = null
        viewModel.screenLocation.observe(viewLifecycleOwner) { point ->
            lifecycleScope.launch {
                if (point != lastScreenLocation) {
                    lastScreenLocation = point
                    mapComponent.setScreenLocation(point)
                }
            }
        }

        // Preview mode hides the content and the fast selector and routes clicks to the click
        // receiver, which must exist in the inflated layout because it is unwrapped with !!. The
        // map container is hidden from accessibility on every emission, whether preview mode is on
        // or off.
        viewModel.previewMode.observe(viewLifecycleOwner) { previewMode ->
            val isPreviewMode = previewMode == true
            val clickReceiver = viewScreen.findViewById<View>(R.id.view_map_preview_mode_click_receiver)!!
            BindingUtils.bindContentDescriptionText(
                clickReceiver,
                viewLifecycleOwner,
                viewModel.previewContentDescription.map(PreviewDescriptionMapper.INSTANCE)
            )
            clickReceiver.setOnClickListener(PreviewClickListener(this, isPreviewMode))
            content.visibility = if (!isPreviewMode) View.VISIBLE else View.GONE
            viewScreen.findViewById<View>(R.id.view_map_fastselector)?.visibility =
                if (!isPreviewMode) View.VISIBLE else View.GONE
            viewScreen.findViewById<View>(R.id.frag_map_container)?.let {
                ViewCompat.setImportantForAccessibility(it, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
            }
        }

        viewModel.mapPadding.observe(viewLifecycleOwner) { padding ->
            if (padding != null) {
                // The padding is resolved against the context. A null rectangle leaves the current
                // padding in place.
                val rect = padding.get(requireContext())
                if (rect != null) {
                    setMapPadding(rect.left, rect.top, rect.right, rect.bottom)
                }
            }
        }

        // Each event stream below is delivered through observeEvent to a handler that holds this
        // fragment.
        viewModel.connectionEvent.observeEvent(viewLifecycleOwner, observer = ConnectionEventHandler(this, 0))

        viewModel.settingsEvent.observeEvent(viewLifecycleOwner, observer = SettingsEventHandler(this, 0))

        // Every flyout request goes to showFlyout, including null, which hides the compose flyout,
        // closes the classic flyout and zeroes the insets.
        viewModel.flyout.observe(viewLifecycleOwner) {
            showFlyout(it)
        }

        viewModel.walkDirections.observe(viewLifecycleOwner) { directions ->
            if (directions != null) {
                viewModel.showFlyout(FlyoutType.WalkDirections(directions))
            }
        }

        viewModel.locationSearchEvent.observeEvent(viewLifecycleOwner, observer = LocationSearchEventHandler(this))

        viewModel.messageEvent.observeEvent(viewLifecycleOwner, observer = MessageEventHandler(this, 0))

        viewModel.dialogEvent.observeEvent(viewLifecycleOwner, observer = DialogEventHandler(this))

        viewModel.departuresEvent.observeEvent(viewLifecycleOwner, observer = DeparturesEventHandler(this))

        viewModel.shareEvent.observeEvent(viewLifecycleOwner, observer = ShareEventHandler(this, 0))

        viewModel.navigationEvent.observeEvent(viewLifecycleOwner, observer = NavigationEventHandler(this))

        viewModel.stationEvent.observeEvent(viewLifecycleOwner, observer = StationEventHandler(1, this))

        viewModel.permissionEvent.observeEvent(viewLifecycleOwner, observer = PermissionEventHandler(this))

        viewModel.detailsEvent.observeEvent(viewLifecycleOwner, observer = DetailsEventHandler(this, 0))

        viewModel.linkEvent.observeEvent(viewLifecycleOwner, observer = LinkEventHandler(this, 0))

        viewModel.snackbarEvent.observeEvent(viewLifecycleOwner, observer = SnackbarEventHandler(this, 0))

        // Location actions from flyouts open the connection request screen, as decided by
        // ConnectionRequestLocationHandler.
        viewModel.locationActionHandler =
            LocationActionHandler(ConnectionRequestLocationHandler(provideTalnolorViewNavigation()))

        // With a helper, an inaccessible map hides its descendants, an accessible but excluded
        // view gets NO, and an accessible included view gets YES. Without a helper, the whole
        // screen switches between AUTO and NO_HIDE_DESCENDANTS.
        viewModel.mapAccessible.observe(viewLifecycleOwner) { accessible ->
            if (accessible != null) {
                val helper = accessibilityHelper
                if (helper != null) {
                    helper.viewRef.get()?.importantForAccessibility = when {
                        !accessible -> View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                        !helper.excluded -> View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        else -> View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                } else {
                    viewScreen.importantForAccessibility = when {
                        accessible -> View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        else -> View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    }
                }
            }
        }

        // Removes this owner's earlier observers before adding a new one, so this owner consumes
        // each selection event only once.
        viewModel.journeySelection.removeObservers(viewLifecycleOwner)
        // Consuming the event yields the params only once. A selected journey clears the location
        // selection before its flyout is shown.
        viewModel.journeySelection.observe(viewLifecycleOwner) { event ->
            val params = event!!.consume()
            if (params != null) {
                viewModel.select(null)
                viewModel.showFlyout(FlyoutType.Journey(params))
            }
        }

        // Journeys load only while the settings ask for them. Null settings stop loading and clear
        // the journeys. The network layer's visible flag and its presence on the map are changed
        // together.
        viewModel.liveMapSettings.observe(viewLifecycleOwner) { settings ->
            if (settings != null && settings.showJourneys) {
                historyController.startLoading(viewLifecycleOwner)
                mapController.startLoading(viewLifecycleOwner)
            } else {
                historyController.stopLoading()
                mapController.clearJourneys()
            }
            val layer = networkLayer
            if (layer != null) {
                if (settings != null && settings.showNetwork) {
                    layer.visible = true
                    mapComponent.addLayer(layer)
                } else {
                    layer.visible = false
                    mapComponent.removeLayer(layer)
                }
            }
        }

        viewModel.resetViewportEvent.observe(viewLifecycleOwner) { event ->
            if (event!!.consume() != null) {
                mapComponent.resetViewport()
            }
        }

        // Once the observers are in place, a load action is queued, and any pending zoom is
        // applied right away. consumePendingZoom returns it only once.
        mapComponent.runWhenMapIsLoaded(MapLoadedAction(this, 1))
        val pendingZoom = viewModel.consumePendingZoom()
        if (pendingZoom != null) {
            mapComponent.zoom(pendingZoom)
        }

        // System map and system satellite modes are tracked as native-map and native-satellite.
        // Other modes are tracked only when their id differs from the mode of the current layer
        // set, and the id is sent in lower case.
        viewModel.mapModeChange.observe(viewLifecycleOwner) { change ->
            val mapMode = change.mode
            val mapBehaviour = viewModel.mapModeLayers

            if (mapMode.systemModeMap) {
                Webbug.trackEvent("mobilitymap-displayed", Webbug.EventParameter("type", "native-map"))
            } else if (mapMode.systemModeSatellite) {
                Webbug.trackEvent("mobilitymap-displayed", Webbug.EventParameter("type", "native-satellite"))
            } else if (mapBehaviour?.mapMode?.id != mapMode.id) {
                Webbug.trackEvent(
                    "mobilitymap-displayed",
                    Webbug.EventParameter("type", mapMode.id.lowercase(Locale.getDefault()))
                )
            }
            val licenceText = TalnolorTextUtils.getResourceTextByName(
                requireContext(),
                mapMode.noticeKey,
                null
            )
            // The license text is dropped for system modes on the GOOGLE provider. Otherwise the
            // resource text named by noticeKey is passed.
            content.setLicenseText(
                if (MapProviderSettings.getInstance().provider == MapProvider.GOOGLE &&
                    (mapMode.systemModeSatellite || mapMode.systemModeMap)
                ) null else licenceText
            )

            // The previous mode's layers are removed from the component they were added to, and
            // the reference is cleared before the mode switches.
            val oldLayers = viewModel.mapModeLayers
            if (oldLayers != null) {
                for (layer in oldLayers.layers) {
                    oldLayers.mapComponent.removeLayer(layer)
                }
            }

            viewModel.mapModeLayers = null

            mapComponent.setMapMode(mapMode)

            // New mode layers are built only when the change flag is set. Otherwise mapModeLayers
            // stays null after the removal above.
            if (change.changed) {
                viewModel.mapModeLayers = MapModeLayers(requireContext(), mapMode, mapComponent)
                val newLayers = viewModel.mapModeLayers
                if (newLayers != null) {
                    for (layer in newLayers.layers) {
                        newLayers.mapComponent.addLayer(layer)
                    }
                }
            }
            // A missing zoom limit is passed as -1.
            mapComponent.setMinZoomLevel(mapMode.minZoomlevel?.toFloat() ?: -1.0f)
            mapComponent.setMaxZoomLevel(mapMode.maxZoomlevel?.toFloat() ?: -1.0f)
        }

        viewModel.maxBoundingBox.observe(viewLifecycleOwner) {
            mapComponent.setMaxBoundingBox(it)
        }

        viewModel.initialBoundingBox.observe(viewLifecycleOwner) {
            mapComponent.setInitialBoundingBox(it)
        }

        // The listener is remembered so onDestroyView can remove it from the chooser.
        floorChooser?.setup(viewModel.floorState, viewLifecycleOwner)
        val floorChangedListener = FloorChangedListener(this)
        floorChooser?.floorChangedListeners?.add(floorChangedListener)
        floorChooserListener = floorChangedListener

        // The debug stub is inflated only once. On later runs, the already inflated text view is
        // found directly.
        if (DebugSettings.isEnabled("debug_map_info")) {
            var debugInfoView = viewScreen.findViewById<View>(R.id.haf_debug_map_event_text)
            if (debugInfoView == null) {
                debugInfoView = viewScreen.findViewById<ViewStub>(R.id.haf_debug_map_info).inflate()
            }
            val debugMapEventText = debugInfoView.findViewById<TextView>(R.id.haf_debug_map_event_text)
            viewModel.debugMapEvents.observeContent(
                viewLifecycleOwner,
                DebugMapEventWriter(debugMapEventText, viewModel.debugTag)
            )
        }
        viewModel.closeEvent.observeEvent(viewLifecycleOwner, observer = CloseEventHandler(this, 0))
    }

    /**
     * Applies the given padding to the map and to the visible frame of the screen.
     */
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // A negative bottom is clamped to 0. The map gets topPadding added on top but the visible
        // frame does not: a top of 10 with topPadding 50 gives a map top padding of 60 and a
        // visibleTop of 10.
        val bottomCompensated = Math.max(bottom, 0)
        mapComponent.setPadding(left, top + topPadding, right, bottomCompensated)
        val paddingFrame = viewScreen
        val visibleFrame = VisibleFrame(paddingFrame)
        visibleFrame.visibleLeft = left
        visibleFrame.visibleTop = top
        visibleFrame.visibleRight = right
        visibleFrame.visibleBottom = bottomCompensated
        // The frame is dispatched and then a layout is requested, so views that read the visible
        // frame lay out again.
        visibleFrame.dispatch(paddingFrame, 0)
        paddingFrame.requestLayout()
    }

    /**
     * Shows the request in the classic flyout when one exists and a provider is found for its
     * type; otherwise it uses the compose flyout. A null request hides the compose flyout, closes
     * the classic one and zeroes the flyout insets.
     */
    open fun showFlyout(flyout: FlyoutRequest?) {
        val screenFlyout = this.flyout
        val didShowClassicFlyout = if (screenFlyout != null) {
            val shown: Boolean? = if (flyout != null) {
                val currentFlyoutState = screenFlyout.pendingType ?: screenFlyout.currentType
                val anchor = flyout.type
                // When the same type is already shown and the flyout is not closed, this counts as
                // shown and nothing is rebuilt. A new provider is made only for a different type
                // or a closed flyout.
                if (anchor != currentFlyoutState || screenFlyout.getState() == Flyout.State.CLOSED) {
                    // Types without a branch yield null, and the request then falls through to the
                    // compose flyout.
                    val flyoutProvider: FlyoutViewProvider? = when (anchor) {
                        is FlyoutType.Cluster -> ClusterFlyoutProvider(
                            requireContext(),
                            viewModel,
                            anchor.locations
                        )

                        is FlyoutType.Geometry -> MapGeometryFlyoutProvider(
                            requireContext(),
                            anchor.geometry
                        )

                        // Cluster, geometry, location list and journey flyouts take their data
                        // straight from the anchor. Journey flyouts also need mapController's
                        // journey data and throw when it is missing.
                        FlyoutType.LocationList -> LocationListFlyoutProvider(
                            requireActivity(),
                            viewModel,
                            mobilityLocations
                        )

                        is FlyoutType.MobilityLocation -> MobilityMapLocationFlyoutProvider(
                            requireActivity(),
                            provideTalnolorViewNavigation(),
                            anchor.location,
                            permissionsRequest,
                            viewModel,
                            configuration,
                            mapComponent,
                            createFlyoutContentProviders()
                        )

                        is FlyoutType.SimpleLocation -> SimpleLocationFlyoutProvider(
                            requireActivity(),
                            provideTalnolorViewNavigation(),
                            anchor.location,
                            viewModel,
                            mapComponent,
                            viewModel.simpleFlyoutButtonMask
                        )

                        is FlyoutType.Journey -> TrainFlyoutViewProvider(
                            requireContext(),
                            viewModel,
                            mapComponent,
                            viewModel.mapConfiguration.value?.liveMapConfiguration,
                            anchor.params,
                            mapController.journeyData
                                ?: throw IllegalStateException("map is not initialized properly"),
                            liveMapState,
                            content
                        )

                        is FlyoutType.WalkDirections -> WalkDirectionsFlyoutProvider(
                            requireContext(),
                            anchor.directions.connection,
                            anchor.directions.section,
                            viewModel,
                            mapComponent,
                            anchor.directions.includeStart,
                            anchor.directions.includeEnd,
                            anchor.directions.expanded,
                            content
                        )

                        FlyoutType.ConnectionHistory -> flyoutHistoryProvider

                        FlyoutType.MapPlanner -> plannerFlyoutProvider

                        else -> null
                    }
                    if (flyoutProvider != null) {
                        // A location flyout with a requested zoom gets a MapScreenShowInObserver
                        // on the provider's lifecycle.
                        if (flyoutProvider is LocationFlyoutProvider && flyout.zoom != null) {
                            flyoutProvider.lifecycleRegistry.addObserver(
                                MapScreenShowInObserver(this, flyoutProvider, flyout)
                            )
                        }
                        // While live map tracking follows a target, opening a mobility flyout
                        // moves the follow target to its location, or clears it when the location
                        // is null. The following state is read under the tracker's lock.
                        if (flyoutProvider is MobilityMapLocationFlyoutProvider && liveMapState.isEnabled) {
                            val following = synchronized(liveMapState) {
                                liveMapState.state.following
                            }
                            if (following) {
                                val location = flyoutProvider.location
                                liveMapState.follow(
                                    if (location != null) LiveMapTracker.Target(location) else null
                                )
                            }
                        }
                        // Type id 5 is tracked as a planner flyout. Other types are tracked by
                        // type name in lower case with underscores turned into hyphens; for
                        // example, WALK_DIRECTIONS becomes walk-directions.
                        if (flyoutProvider.getTypeId() == 5) {
                            Webbug.trackEvent("mapplanner-flyout-displayed")
                        } else {
                            Webbug.trackEvent(
                                "mapflyout-displayed",
                                Webbug.EventParameter(
                                    "type",
                                    flyoutProvider.getTypeName().lowercase(Locale.getDefault())
                                        .replace(Regex("_"), "-")
                                )
                            )
                        }
                        // The flyout opens expanded only when expanded is true, so null means
                        // collapsed.
                        screenFlyout.show(
                            flyoutProvider,
                            if (flyout.expanded == true) Flyout.State.EXPANDED else Flyout.State.COLLAPSED,
                            flyout.animate,
                            anchor
                        )
                        true
                    } else {
                        false
                    }
                } else {
                    true
                }
            } else {
                null
            }
            // A null request counts as not shown in the classic flyout.
            shown == true
        } else {
            false
        }

        // The classic flyout was used, so the compose flyout is hidden and the method ends.
        if (didShowClassicFlyout) {
            composeFlyout?.changeState(ComposeFlyoutState.HIDDEN)
            return
        }

        val screenComposeFlyout = composeFlyout
        if (screenComposeFlyout != null) {
            if (flyout != null) {
                flyout.showInComposeFlyout(screenComposeFlyout, this, provideTalnolorViewNavigation())
            } else {
                screenComposeFlyout.changeState(ComposeFlyoutState.HIDDEN)
            }
        }
        // Reaching this point closes the classic flyout, whether the request went to the compose
        // flyout or was null.
        this.flyout?.close(false)
        if (flyout == null) {
            viewModel.flyoutInsets.set(DimensionRect.zero)
        }
    }

    /**
     * Does nothing for a null location, or when the classic flyout already shows a location
     * provider with the same name and geo point. Otherwise it asks the view model for a flyout:
     * cluster params win first, then the mobility flag, then the simple flyout.
     */
    fun showLocationFlyout(
        location: Location?,
        locationParams: LocationParams?,
        allowInteraction: Boolean,
        optionalZoom: Float?
    ) {
        if (location != null) {
            val currentProvider = flyout?.getContentProvider() as? LocationFlyoutProvider
            val alreadyShown = currentProvider != null &&
                currentProvider.location.name == location.name &&
                currentProvider.location.geoPoint == location.geoPoint
            if (!alreadyShown) {
                val anchor = when {
                    locationParams?.type == LocationParamsType.CLUSTER -> {
                        FlyoutType.Cluster(locationParams.clusteredLocations)
                    }

                    viewModel.useMobilityFlyout -> {
                        FlyoutType.MobilityLocation(location)
                    }

                    else -> {
                        FlyoutType.SimpleLocation(viewModel.simpleFlyoutButtonMask, location)
                    }
                }
                // Whether the flyout opens expanded comes from the location itself.
                viewModel.showFlyout(anchor, allowInteraction, location.expandsFlyout(), optionalZoom)
            }
        }
    }

    open fun openNavigation() {
        ConnectionRequestScreen.Builder(0).show(provideTalnolorViewNavigation())
    }

    override fun getBottomNavigationConfig(): BottomNavigationConfig? {
        // Only the mobilitymap configuration, while the navigation's current action is
        // MobilityMap, gets a bottom navigation config. All other cases return null.
        return if ("mobilitymap" == configKey && MobilityMap == provideTalnolorViewNavigation().getCurrentAction())
            BottomNavigationConfig(6)
        else null
    }

    /**
     * Whether the app bar hides depends only on the configuration key.
     */
    final override fun hidesAppBarOnShow(): Boolean {
        return MainConfig.INSTANCE.hidesAppBar(configKey)
    }

    /**
     * Forwards the result of permission requests to the currently shown flyout.
     */
    override fun onPermissionsResult(result: Map<String, Boolean>) {
        val screenFlyout = flyout
        val flyoutProvider = screenFlyout?.getContentProvider()
        (flyoutProvider as? PermissionResultHandler)?.onPermissionsResult(result)
    }

    /**
     * Resolves a tapped coordinate to a location. A short click first snaps to the nearest added
     * location inside a square around the tap and stops if one is found. Otherwise it shows a
     * coordinate flyout at once and starts an asynchronous lookup whose result is then selected. A
     * long click skips the snapping.
     */
    fun requestLocationAt(coordinate: GeoPoint, isShortClick: Boolean) {
        val previousJob = pendingJob
        // A short click is ignored while an earlier lookup is still running. Long clicks, and
        // clicks after a finished job, go on and cancel the old job.
        if (previousJob != null && !previousJob.isCompleted && requestInFlight && isShortClick) {
            // a short location request is already running
            return
        }
        pendingJob?.cancel(null)
        if (isShortClick) {
            val snapRadius =
                resources.getDimensionPixelSize(R.dimen.haf_request_map_location_snap_distance)
            val point = Point()
            mapComponent.toPixels(coordinate, point)
            val rawPoints =
                arrayOfNulls<Point>(2)
            // These are the corners of a square whose side is twice the snap radius: a tap at
            // (500,400) with radius 20 gives (480,380) and (520,420).
            rawPoints[0] = Point(point.x - snapRadius, point.y - snapRadius)
            rawPoints[1] = Point(point.x + snapRadius, point.y + snapRadius)

            val geoPoints = ArrayList<GeoPoint?>(2)
            for (raw in rawPoints) {
                raw!!
                geoPoints.add(mapComponent.fromPixels(raw.x, raw.y))
            }

            // Corners that the projection returns as null are dropped. With fewer than two corners
            // left, there are no snap candidates.
            val filteredGeoPoints = ArrayList<GeoPoint>()
            for (geo in geoPoints) {
                if (geo != null) {
                    filteredGeoPoints.add(geo)
                }
            }

            val rectFromGeoPoints: List<Location> = if (filteredGeoPoints.size < 2) {
                emptyList()
            } else {
                val first = filteredGeoPoints.first()
                var minLongitude = first.longitude
                var minLatitude = first.latitude
                var maxLongitude = minLongitude
                var maxLatitude = minLatitude
                // Minimum and maximum are taken over both corners, so the box does not depend on
                // which screen corner maps to which geo extreme.
                for (geo in filteredGeoPoints) {
                    if (minLongitude > geo.longitude) {
                        minLongitude = geo.longitude
                    }
                    if (maxLatitude < geo.latitude) {
                        maxLatitude = geo.latitude
                    }
                    if (maxLongitude < geo.longitude) {
                        maxLongitude = geo.longitude
                    }
                    if (minLatitude > geo.latitude) {
                        minLatitude = geo.latitude
                    }
                }
                val rect = GeoRect(minLatitude, minLongitude, maxLatitude, maxLongitude)
                // The candidates are the locations already added to the map whose point lies
                // inside the box.
                mapComponent.addedLocations.filter { rect.contains(it.geoPoint) }
            }
            val closestLocation = GeoUtils.nearestOrNull(rectFromGeoPoints, coordinate)
            if (closestLocation != null) {
                // A snapped location turns the target picker off and is selected without
                // animation. No asynchronous lookup runs.
                viewModel.targetPickerActive.set(false)
                viewModel.select(closestLocation, true, animate = false)
                return
            }
            // Until the lookup returns, a placeholder location is shown, named by the formatted
            // coordinates and using the target picker icon.
            val name = StringUtils.formatCoordinates(context, coordinate)
            val icon = createMarkerIcon(resources, R.drawable.haf_ic_target_picker_normal)
            val markerPopupLoc = Location(name!!, geoPoint = coordinate, icon = icon)
            showLocationFlyout(markerPopupLoc, null, true, null)
        }
        // launchWhenStarted delays the lookup until the fragment is started, so requestInFlight
        // stays false until then. The finally block resets it on both completion and cancellation.
        // A long click passes true as the second argument.
        pendingJob = lifecycleScope.launchWhenStarted {
            requestInFlight = true
            try {
                val location = mapComponent.requestLocationAt(coordinate, !isShortClick)
                viewModel.select(location, true)
            } finally {
                requestInFlight = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The camera permission request wraps the QR scanner. When a permission dialog is needed
        // it is shown; otherwise the scanned location is selected with a flyout.
        cameraPermissionRequest = wrapInCameraPermission(this, QrCodeScannerContract()) { location: Location, showPermissionDialog: Boolean ->
            if (showPermissionDialog) {
                QrCodeScannerPermissionDialog().show(
                    childFragmentManager,
                    "de.talnolor.map.screen.QrCodeScannerPermissionDialog"
                )
            } else {
                viewModel.select(location, true)
            }
            Unit
        }
        // Settings results arrive on the activity's fragment manager under the
        // configuration-specific key, tied to this fragment's lifecycle.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            resultKeySettings,
            this,
            MapSettingsResultListener(this)
        )
        if (requireArguments().getBoolean("de.talnolor.arguments.PREVIEW_MODE")) {
            viewModel.previewModeEnabled.set(true)
            // The preview description is read only when the key is present, because
            // createArguments writes it only for a non-null id.
            if (requireArguments().containsKey("de.talnolor.arguments.PREVIEW_CONTENT_DESC")) {
                viewModel.previewContentDesc.set(requireArguments().getInt("de.talnolor.arguments.PREVIEW_CONTENT_DESC"))
            }
        }
        resultListener.setOnResultListener(LocationSearchResultListener(this))
        viewModel.showMyLocation.set(requireArguments().getBoolean("de.talnolor.arguments.MYLOCATION", true))
        // Runs only on first creation: the view is retained and the offline map paths are read.
        // Any failure while reading or decoding is swallowed and leaves OfflineMapStore.maps as it
        // was.
        if (!this::mapComponent.isInitialized) {
            retainView = true
            try {
                val settings = SettingsStorage.getMap("offlinesettings")
                if (settings.contains("offlinepaths")) {
                    val paths = settings.get("offlinepaths")
                    if (paths != null && paths.length > 0) {
                        OfflineMapStore.maps = Json.decodeFromString(
                            MapSerializer(String.serializer(), OfflineMap.serializer()),
                            paths
                        )
                    }
                }
            } catch (e: Exception) {
            }
            // Observes with the fragment itself rather than the view owner, so the initialiser is
            // not dropped when the view is recreated.
            viewModel.mapConfiguration.observe(this, Observer(MapComponentInitializer(this)))
        }
        addBackPressedHandler(BackPressHandler(this))

        // The three callbacks send layer additions, updates and removals to mapComponent. They
        // read it when invoked, so they must not run before it is initialised.
        layerManager = TileLayerManager(requireContext(),
            viewModel,
            { providers: Set<TileUrlProvider> ->
                providers.forEach { provider -> mapComponent.addLayer(provider) }
            },
            { provider: TileUrlProvider ->
                mapComponent.updateLayer(provider)
            },
            { provider: TileUrlProvider ->
                mapComponent.removeLayer(provider)
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The first call inflates the preview or the normal layout depending on configKey, puts
        // the content into the stub and waits for the configuration.
        if (!this::viewScreen.isInitialized) {
            viewScreen = inflater.inflate(
                if ("preview" == configKey) R.layout.haf_screen_map_preview else R.layout.haf_screen_map,
                container,
                false
            ) as ViewGroup

            notificationView = viewScreen.findViewById<MapHintContainerView>(R.id.view_map_loading_indicator)
            val mapContentView = content
            ViewUtils.replaceLayout(
                viewScreen.findViewById<ViewStub>(R.id.stub_map_content),
                mapContentView,
                getString(R.string.haf_layouttag_map_content)
            )
            mapContentView.id = R.id.map_content
            viewModel.mapConfiguration.observe(viewLifecycleOwner, Observer(MapConfigurationObserver(this)))
        } else {
            // Later calls reuse the retained view. They detach it from its old parent, empty the
            // map container that observeViewModel refills, restore the focus listener, and rebind
            // at once if the configuration is already known.
            ViewUtils.stripFromParent(viewScreen)
            viewScreen.findViewById<ViewGroup>(R.id.frag_map_container).removeAllViews()
            connectionFocusListener?.let { composeFlyout?.heightChangedListeners?.add(it) }
            if (this::configuration.isInitialized) {
                observeViewModel(configuration)
            } else {
                viewModel.mapConfiguration.observe(viewLifecycleOwner, Observer(MapConfigurationRestorer(this)))
            }
        }

        // The hint view and these map component event handlers are bound again on every view
        // creation.
        notificationView.handleMessages(viewLifecycleOwner, viewModel)
        componentViewModel.onCameraChange.observeEvent(viewLifecycleOwner, observer = CameraChangeHandler(this))
        componentViewModel.onMapClicked.observeEvent(viewLifecycleOwner, observer = MapClickHandler(this))
        componentViewModel.onMapLongClicked.observeEvent(viewLifecycleOwner, observer = MapLongClickHandler(0, this))
        componentViewModel.onLocationClicked.observeEvent(viewLifecycleOwner, observer = LocationClickHandler(0, this))
        componentViewModel.onJourneyClicked.observeEvent(viewLifecycleOwner, observer = JourneyClickHandler(this, 0))
        componentViewModel.onMapGeometryClicked.observeEvent(viewLifecycleOwner, observer = MapGeometryClickHandler(this, 0))
        componentViewModel.onMarkerDragged.observeEvent(viewLifecycleOwner, observer = MarkerDragHandler(0, this))
        return viewScreen
    }

    final override fun onDestroy() {
        super.onDestroy()
        removeMenuAction(null)
    }

    /**
     * Undoes the listener registrations made for this view. The compose flyout loses all of its
     * height listeners, not only the focus listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val floorChangedListener = floorChooserListener
        if (floorChangedListener != null) {
            floorChooser?.floorChangedListeners?.remove(floorChangedListener)
        }
        composeFlyout?.heightChangedListeners?.clear()
    }

    /**
     * Only the livemap, mobilitymap and trafficnews keys are tracked as screens; other keys send
     * nothing.
     */
    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        when (configKey) {
            "livemap" -> Webbug.trackScreen(activity, "livemap-main")
            "mobilitymap" -> Webbug.trackScreen(activity, "mobilitymap-main")
            "trafficnews" -> Webbug.trackScreen(activity, "trafficnews-main")
        }
    }

    override fun onStart() {
        super.onStart()
        // The content follows the fragment's start and stop.
        content.onStart()
    }

    override fun onStop() {
        super.onStop()
        content.onStop()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Window insets for the root view are handled by WindowInsetsHandler.
        ViewCompat.setOnApplyWindowInsetsListener(view, WindowInsetsHandler(this))
    }

    /**
     * Content providers offered by the mobility map location flyout.
     */
    open fun createFlyoutContentProviders(): List<FlyoutContentProvider> = listOf(
        TransitFlyoutViewProvider(requireContext()),
        BikeFlyoutViewProvider(requireContext()),
        CarSharingFlyoutViewProvider(requireActivity(), provideTalnolorViewNavigation())
    )

    /**
     * Turns a location action into a new connection request copied from the shared
     * ConnectionRequestState, whose params must be ConnectionRequestParams or the cast throws.
     * Code 100 sets the start and clears its details and options. Codes 300 to 399 set via number
     * code minus 300, so 302 sets via 2. Any other code sets the target. The screen then opens
     * with 200, 300 or 100 respectively.
     */
    class ConnectionRequestLocationHandler(val talnolorViewNavigation: TalnolorViewNavigation) : LocationActionListener {

        override fun onLocationAction(requestCode: Int, location: Location) {
            val current = ConnectionRequestState.INSTANCE.requestParams as ConnectionRequestParams
            val requestParams = if (requestCode == 100) {
                current.copy(start = location, startDetails = null, startOptions = null)
            } else if (requestCode / 100 * 100 == 300) {
                current.withVia(requestCode - 300, location)
            } else {
                current.copy(target = location)
            }
            val screenRequestCode = if (requestCode == 100) {
                200
            } else if (requestCode / 100 * 100 == 300) {
                300
            } else {
                100
            }
            val builder = ConnectionRequestScreen.Builder(RequestScreenConfig(screenRequestCode))
            builder.requestParams = requestParams
            builder.show(talnolorViewNavigation)
        }
    }

    companion object {

        /**
         * Builds a plain RouteDetailsFragment. The arguments are passed by position in
         * createArguments' order, where isParentViewModel comes before mapPreviewMode.
         */
        fun createInstance(
            mapModuleMask: Int,
            previewContentDescId: Int?,
            configurationKey: String,
            viewModelScopeId: String?,
            zoomInitiallyOnCurrentPositionEnabled: Boolean,
            detailedFlyoutEnabled: Boolean,
            mapPreviewMode: Boolean,
            showMyLocation: Boolean,
            isParentViewModel: Boolean,
            keepConnectionInFocus: Boolean
        ): RouteDetailsFragment {
            val fragment = RouteDetailsFragment()
            fragment.arguments = createArguments(
                mapModuleMask,
                previewContentDescId,
                configurationKey,
                viewModelScopeId,
                zoomInitiallyOnCurrentPositionEnabled,
                detailedFlyoutEnabled,
                isParentViewModel,
                mapPreviewMode,
                showMyLocation,
                keepConnectionInFocus
            )
            return fragment
        }

        /**
         * Defaults: no mask, no preview description and no scope; zoom to the current position and
         * detailed flyout on; preview off; my location shown; not a parent view model; no
         * connection focus.
         */
        fun createDefaultInstance(configurationKey: String) = createInstance(
            0,
            null,
            configurationKey,
            null,
            true,
            true,
            false,
            true,
            false,
            false
        )

        /**
         * The optional description and the two trailing booleans are written after bundleOf. The
         * description key is absent when the id is null, which onCreate checks with containsKey.
         */
        fun createArguments(
            mapModuleMask: Int = 0,
            previewContentDescId: Int? = null,
            configurationKey: String,
            viewModelScopeId: String? = null,
            zoomInitiallyOnCurrentPositionEnabled: Boolean = true,
            detailedFlyoutEnabled: Boolean = true,
            isParentViewModel: Boolean = false,
            mapPreviewMode: Boolean = false,
            showMyLocation: Boolean = true,
            keepConnectionInFocus: Boolean = false
        ): Bundle = bundleOf(
            "de.talnolor.map.ARG_CONFIG_NAME" to configurationKey,
            "de.talnolor.map.ARG_VIEWMODEL_SCOPE" to viewModelScopeId,
            "de.talnolor.map.ARG_SIMPLE_FLYOUT_BUTTON_MASK" to mapModuleMask,
            "de.talnolor.map.ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION" to zoomInitiallyOnCurrentPositionEnabled,
            "de.talnolor.map.ARG_DETAILED_FLYOUT" to detailedFlyoutEnabled,
            "de.talnolor.arguments.PARENT_VM" to isParentViewModel,
            "de.talnolor.arguments.PREVIEW_MODE" to mapPreviewMode
        ).also {
            previewContentDescId?.run {
                it.putInt("de.talnolor.arguments.PREVIEW_CONTENT_DESC", this)
            }
            it.putBoolean("de.talnolor.arguments.MYLOCATION", showMyLocation)
            it.putBoolean("de.talnolor.arguments.KEEP_CONNECTION_IN_FOCUS", keepConnectionInFocus)
        }

        @JvmStatic
        fun createDefaultArguments(configurationKey: String): Bundle =
            createArguments(configurationKey = configurationKey)

        /**
         * Stores the behaviours in the screen arguments under the MAP_BEHAVIOURS key, serialised
         * as a list through putSerialized with the given repository.
         */
        fun putMapBehaviours(mapScreenArgs: Bundle, repository: DataRepository, behaviours: List<MapBehaviour>) {
            putSerialized(
                mapScreenArgs,
                "de.talnolor.arguments.MAP_BEHAVIOURS",
                repository,
                behaviours,
                ListSerializer(MapBehaviour.serializer())
            )
        }

        /**
         * Builds an icon from the drawable's entry name minus its first four characters, so the
         * resource name must start with haf_. For example, haf_ic_target_picker_normal becomes
         * ic_target_picker_normal.
         */
        @JvmStatic
        fun createMarkerIcon(resources: Resources, @DrawableRes idRes: Int): LocationIcon {
            return resources.getResourceEntryName(idRes)
                .substring("haf_".length)
                .let { drawableName ->
                    LocationIcon(drawableName)
                }
        }
    }
}
