/*
 * Provides a map flyout for one ConnectionSection. Its bottom view is a header with the product
 * icon, the destination name, travel info and follow-mode buttons, and its content is a list of
 * walk directions. onFlyoutAdded sets up the recenter button observer and the follow-position
 * handler. Once per show, it zooms to the section and re-adds the connection if a previous close
 * removed it. trackClosed undoes this: it clears the selection and followed position, hides the
 * recenter button, removes the connection when removeOnHide is set, and stops the handler. The
 * initialized and removedFromMap flags pair these steps across repeated show and hide cycles.
 */
package de.talnolor.maps.flyout

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.updateValue
import de.talnolor.maps.component.MapComponent
import de.talnolor.maps.component.ZoomPositionBuilder
import de.talnolor.maps.view.BasicMapContent
import de.talnolor.ui.view.ConnectionTravelInfoView
import de.talnolor.ui.view.CustomListView
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.ProductResourceProvider
import de.talnolor.utils.getPointsForZoomInMap
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.setVisible
import talnolor.AppConfig
import talnolor.CollectionsUtils
import talnolor.Connection
import talnolor.ConnectionPart
import talnolor.ConnectionSection
import talnolor.ConnectionType
import talnolor.FlyoutOwner
import talnolor.FlyoutViewUtils
import talnolor.FollowCurrentPositionHandler
import talnolor.FollowModeStopClickListener
import talnolor.GridPosition
import talnolor.WalkDirectionsAdapter
import talnolor.WalkDirectionsClickListener
import talnolor.ZoomToBoundsCallback

@SuppressLint("InflateParams")
class WalkDirectionsFlyoutProvider(
    context: Context,
    private val originalConnection: Connection,
    private val section: ConnectionSection,
    private val mapViewModel: MapViewModel,
    private val mapComponent: MapComponent,
    private val removeOnHide: Boolean,
    private val followModeAllowed: Boolean,
    private val centerOnShow: Boolean,
    private val basicMapContent: BasicMapContent
) : FlyoutViewProvider(context) {

    /**
     * Computed once, at the first zoomToBounds, from the height ratio at that moment. Later
     * changes to the view size do not change the bounds.
     */
    private val zoomPoints = lazy {
        section.getPointsForZoomInMap(heightRatio = getHeightRatio())
    }

    /**
     * Looked up in the map content on first access, and the section's product icon is applied
     * once. Stays null if the layout has no recenter button.
     */
    private val recenterButton = lazy {
        basicMapContent.findViewById<MaterialButton>(R.id.quickwalk_recenter_button)?.also { button ->
            ProductResourceProvider(context, section).drawable.let { icon ->
                button.setIcon(icon)
            }
        }
    }

    /**
     * True from the first onFlyoutAdded after a close until the next trackClosed. It limits the
     * zoom and re-add steps to once per show.
     */
    private var initialized = false
    /**
     * Set when a close removed the connection from the map. The next show then re-adds it.
     */
    private var removedFromMap = false
    var zoomFactor = 0.0f
    /**
     * Target of the recenter button. While it is null, tapping the button does nothing.
     */
    var followPoint: GridPosition? = null
    /**
     * Assigned in onFlyoutAdded and used in trackClosed, so a close before any add throws on
     * access.
     */
    private lateinit var followCurrentPositionHandler: FollowCurrentPositionHandler

    val flyoutType = 4

    private val headerContentView by lazy {
        LayoutInflater.from(context).inflate(R.layout.haf_flyout_walk_directions_header, null).apply {
            findViewById<ImageView>(R.id.image_product_icon)?.let { imageView ->
                imageView.setImageResource(
                    ProductResourceProvider(context, section).drawableResourceId
                )
            }

            findViewById<TextView?>(R.id.text_line_name)?.let { view ->
                view.text = context.getString(R.string.haf_quick_walk_destination, ConnectionPart.of(section).arrival.name)
            }

            findViewById<ConnectionTravelInfoView>(R.id.connection_travel_infos)?.let { view ->
                // only single-part "connections" (quick-walks) are supported here
                val connection = originalConnection.takeIf { it.sections.size <= 1 } ?: Connection(
                    DateTimeUtils.nowAsSystemDateTime().toLocalDateTime(), CollectionsUtils.listOf(section),
                    section.duration, section.distance,
                    changes = 0,
                    id = "MASTERCON-0",
                    connectionType = when (section.type.ordinal) {
                        2 -> ConnectionType.WALKONLY
                        4 -> ConnectionType.BIKEONLY
                        5, 7, 8 -> ConnectionType.CARONLY
                        6 -> ConnectionType.PARKRIDE
                        else -> ConnectionType.UNKNOWN
                    }
                )

                view.setConnection(connection, false)
            }

            (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.let {
                // Follow mode is offered only when it is allowed, the device reports both an
                // accelerometer and a magnetic field sensor, and the config flag is on (default
                // true). Without a SensorManager this whole block is skipped.
                val showQuickWalkFollowMode =
                    followModeAllowed && it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                            && it.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
                            && AppConfig.instance.getBoolean(
                        "QUICK_WALK_FOLLOW_MODE_ENABLED",
                        true
                    )

                val followModeButtons =
                    findViewById<View>(R.id.walk_directions_follow_mode_buttons_layout)
                followModeButtons?.apply {
                    setVisible(showQuickWalkFollowMode)
                }

                // follow mode button
                followModeButtons.findViewById<View>(R.id.walk_directions_follow_mode_start_button)
                    ?.apply {
                        setOnClickListener {
                            // postValue delivers the change asynchronously. The follow handler's
                            // callback then swaps which of the start and stop buttons is visible.
                            mapViewModel.followModeEnabled.postValue(true)
                        }
                    }

                followModeButtons.findViewById<View>(R.id.walk_directions_follow_mode_stop_button)
                    ?.apply {
                        setOnClickListener(
                            FollowModeStopClickListener(this@WalkDirectionsFlyoutProvider, followModeButtons, context)
                        )
                    }
            }
        }
    }

    override fun getState(): Int = flyoutType
    override fun getHeaderView(): View? = null
    /**
     * The inflated header layout serves as the bottom view, while getHeaderView returns null.
     */
    override fun getBottomView(): View = headerContentView
    override fun hasHeader() = true
    override fun isCollapsible() = false
    override fun isAutoExpand() = false
    override fun getContentFragment(): Fragment? = null

    override fun createContentView(container: ViewGroup): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.haf_flyout_walk_directions_content, container, false)

        contentView.findViewById<CustomListView?>(R.id.list_walk_directions)?.let {
            it.setAdapter(WalkDirectionsAdapter(section, it.context))
            it.setOnItemClickListener(WalkDirectionsClickListener(this))
        }

        return contentView
    }

    override fun onFlyoutAdded(owner: FlyoutOwner) {
        // The recenter button is visible only while the emitted flyout content is this exact
        // section object; this is a reference check, not equality.
        mapViewModel.flyoutContentEvent.observeEvent(this, WalkDirectionsFlyoutProvider::class.java.name) { flyoutContent ->
            getRecenterButton()?.visibility = if (flyoutContent === section) View.VISIBLE else View.GONE
        }

        // A new handler is created on every add. Its callback keeps the start button visible only
        // when follow mode is off and the stop button visible only when it is on.
        followCurrentPositionHandler = FollowCurrentPositionHandler(mapViewModel, owner, context, originalConnection, ::zoomToBounds) { followModeEnabled ->
            getBottomView().findViewById<View>(R.id.walk_directions_follow_mode_start_button)?.apply {
                setVisible(!followModeEnabled)
            }
            getBottomView().findViewById<View>(R.id.walk_directions_follow_mode_stop_button)?.apply {
                setVisible(followModeEnabled)
            }
        }

        if (!initialized) {
            initialized = true

            if (centerOnShow) {
                // Posting delays the zoom to a later pass of the UI loop, so the bottom view can
                // be measured before getHeightRatio reads its height.
                getBottomView().post {
                    zoomToBounds()
                }
            }

            if (removedFromMap) {
                // Restores a connection that an earlier trackClosed removed because removeOnHide
                // was set.
                mapViewModel.addToMapAsync(originalConnection)
            }
        }

        getRecenterButton()?.let { button ->
            button.setOnClickListener {
                followPoint?.let {
                    mapViewModel.setZoomPosition(ZoomPositionBuilder().setCenterValue(it))
                }
            }
        }
    }

    override fun trackClosed(animate: Boolean, immediate: Boolean) {
        super.trackClosed(animate, immediate)
        // reset selected walk directions section
        mapViewModel.selectedWalkDirection.updateValue(null)
        // Clears the selected walk direction and the followed position so they do not outlast the
        // flyout.
        mapViewModel.setFollowedPosition(null)

        getRecenterButton()?.visibility = View.GONE

        // Removal happens only if the flyout was shown since the last close, so a repeated close
        // does not remove the connection twice.
        if (initialized) {
            if (removeOnHide) {
                mapViewModel.removeFromMap(originalConnection)
                removedFromMap = true
            }
            initialized = false
        }

        followCurrentPositionHandler.stop()
    }

    private fun getRecenterButton(): Button? = recenterButton.value

    private fun zoomToBounds() {
        // An animated zoom to fit the section's points, with no fixed zoom level.
        // ZoomToBoundsCallback receives the result.
        mapViewModel.setZoomPosition(
            ZoomPositionBuilder()
                .setZoomValue(null)
                .setIsAnimated(true)
                .setBoundsValue(*zoomPoints.value)
                .setCallback(ZoomToBoundsCallback(this))
        )
    }

    /**
     * The flyout's height is doubled and divided by the drag view's height, or by the screen
     * height if no drag view exists. For example, a 300 px flyout in a 1200 px drag view gives 600
     * / 1200 = 0.5. An unmeasured flyout gives 0.
     */
    private fun getHeightRatio(): Float {
        // use flyout height and drag view height (or screen height) to calculate ratio
        val height = getBottomView().measuredHeight * 2.0f
        val dragView = FlyoutViewUtils.findDragView(getBottomView())
        val screenHeight = dragView?.measuredHeight ?: context.resources.displayMetrics.heightPixels

        return height / screenHeight
    }
}
