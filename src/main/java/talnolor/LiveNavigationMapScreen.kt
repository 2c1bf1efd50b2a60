/*
 * Shows a live navigation map: on attach it rebuilds a connection from a context string in the
 * arguments, adds it to the map and zooms to the resulting overlays. Flyout setup seeds the view
 * model with a reconstruction state built from the same string, so it relies on onAttach having
 * run first. While the view is at least started, tracker bounds drive the zoom and tracker
 * positions move a current-position marker. Marker creation registers the bearing listener, and
 * onDestroyView unregisters it.
 */
package talnolor

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapViewModelUtils
import de.talnolor.maps.LocationParams
import de.talnolor.maps.LocationParamsType
import de.talnolor.maps.component.ZoomPositionBuilder
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.flyout.Flyout
import de.talnolor.maps.marker.MapMarker
import de.talnolor.positioning.BearingProvider
import de.talnolor.utils.Dimension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveNavigationMapScreen : MapScreenFragment() {

    private val bearingListener = BearingListener(this)

    private lateinit var connectionReconstructionContext: String

    private lateinit var currentPositionMarker: MapMarker

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this argument the screen fails at attach, before setupFlyout reads the lateinit
        // field.
        connectionReconstructionContext =
            requireArguments().getString("de.talnolor.navigation.map.CONNECTION_RECONSTRUCTION_CONTEXT")
                ?: throw IllegalStateException(
                    "LiveNavigationMapScreen requires a connection reconstruction context."
                )

        lifecycleScope.launch {
            // Only the reconstruction runs on the IO dispatcher; adding and zooming resume on the
            // lifecycle scope's main dispatcher.
            val reconstructedConnection = withContext(Dispatchers.IO) {
                ConnectionReconstructor.reconstructConnection(context, connectionReconstructionContext)
            }
            // Zooming happens only when the await yields non-null overlays.
            viewModel.addToMapAsync(reconstructedConnection).await()?.let { overlays ->
                viewModel.zoom(overlays)
            }
        }
    }

    override fun setupFlyout(configuration: MapConfiguration, flyout: Flyout) {
        val mapState = MapStateWrapper(
            MapState2.ReconstructionState(ReconstructionParams(connectionReconstructionContext)),
            true,
            null,
            null
        )
        // initialMapState is always replaced, but the observed state is seeded only when empty, so
        // a state already held by the view model is kept.
        viewModel.initialMapState = mapState
        // Only take over the reconstruction state if no map state is set yet
        if (viewModel.mapState.value == null) {
            MapViewModelUtils.setValue(viewModel.mapState, mapState)
        }
        super.setupFlyout(configuration, flyout)
    }

    override fun onDestroyView() {
        // The listener holds this screen; the next view's marker registers it again.
        BearingProvider.getInstance(requireContext()).unregisterListener(bearingListener)
        super.onDestroyView()
    }

    override fun observeViewModel(mapConfiguration: MapConfiguration) {
        super.observeViewModel(mapConfiguration)

        // Passes the flyout height to the view model once its view exists; nothing happens while
        // composeFlyout is null.
        composeFlyout?.doAfterViewCreated { viewModel.setFlyoutHeight(Dimension.FromPx(it)) }

        // Without a tracker instance, no bounds or positions are collected and no marker is drawn.
        LocationTracker.getInstance()?.let { tracker ->
            val bounds = tracker.bounds
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection stops below STARTED and restarts on return; collectLatest abandons
                // handling of a stale value when a newer one arrives.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    bounds.collectLatest {
                        viewModel.updateZoomPosition(it.let { ZoomPositionBuilder().setBoundsValue(it.lowerLeft, it.upperRight) })
                    }
                }
            }
            val positions = tracker.positions()
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    positions.collectLatest { currentPosition ->
                        // (Re)create the marker if it does not exist or was removed from the map
                        if (!this@LiveNavigationMapScreen::currentPositionMarker.isInitialized || !currentPositionMarker.isInMapData) {
                            // The maximum z-index keeps the marker above other map items, and
                            // clickable false makes it ignore taps.
                            currentPositionMarker = mapComponent.addMarker(
                                LocationParams(
                                    Location("LiveNavigationUserLocation", LocationType.DUMMY, currentPosition),
                                    R.drawable.haf_loc_current_pos,
                                    LocationParamsType.NORMAL,
                                    zIndex = Float.MAX_VALUE,
                                    clickable = false
                                )
                            )

                            // Runs each time the marker is (re)created, so the listener is taken
                            // off before it is registered again.
                            val bearingProvider = BearingProvider.getInstance(requireContext())
                            bearingProvider.unregisterListener(bearingListener)
                            bearingProvider.registerListener(bearingListener, null, -1L)
                        }

                        // Runs for every emission, including right after creation, so the marker
                        // always shows the latest position.
                        currentPositionMarker.setPosition(currentPosition)
                    }
                }
            }
        }
    }
}
