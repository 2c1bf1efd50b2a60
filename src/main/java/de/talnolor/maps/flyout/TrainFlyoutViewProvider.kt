/*
 * Builds the map flyout for one journey: a header with product signet, direction text, product
 * icon and info marker, a button bar with details and follow buttons, and an optional content view
 * with the previous and next stop. The constructor inflates the three views, fills the header,
 * wires the click listeners and runs updateStops, which onShown runs again to refresh the stop
 * lines. onFlyoutAdded must run before recentering can show any feedback, because it looks up the
 * recenter button, its icon and progress bar in the map content and observes the follow mode.
 * handleRecenter either follows the journey at once or first refreshes and centers it through
 * centerOnJourney, while trackClosed cancels a running refresh and resets the selection and follow
 * target.
 */
package de.talnolor.maps.flyout

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.postEvent
import de.talnolor.map.viewmodel.updateValue
import de.talnolor.maps.NearbyJourneyParams
import de.talnolor.maps.component.MapComponent
import de.talnolor.maps.component.ZoomPositionBuilder
import de.talnolor.maps.view.BasicMapContent
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.ProductSignetView
import de.talnolor.ui.view.StopTimeView
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.concurrency.ControlledRunner
import talnolor.FollowMode
import talnolor.FollowTrainHandler
import talnolor.Journey
import talnolor.JourneyRefresher
import talnolor.JourneySelection
import talnolor.MapLoadedCallback
import talnolor.ProviderResources
import talnolor.RecenterClickListener
import talnolor.TrainFlyoutClickListener
import talnolor.TrainFlyoutOptions
import kotlinx.coroutines.launch

class TrainFlyoutViewProvider(
    context: Context,
    private val mapViewModel: MapViewModel,
    private val mapComponent: MapComponent,
    private val options: TrainFlyoutOptions?,
    private val journeyParams: NearbyJourneyParams,
    providerRes: ProviderResources,
    private val followTrainHandler: FollowTrainHandler,
    private val basicMapContent: BasicMapContent,
) : FlyoutViewProvider(context) {
    /**
     * Inflated without a parent; getHeaderView hands this button bar out, while getBottomView
     * hands out the header layout.
     */
    private val buttonBar: View = View.inflate(context, R.layout.haf_flyout_train_buttonbar, null)

    private val header: View = View.inflate(context, R.layout.haf_flyout_train_header, null)

    /**
     * Looked up on first use; null when the button bar layout has no such view, in which case init
     * leaves it alone.
     */
    private val livemapButton: View? by lazy {
        buttonBar.findViewById(R.id.button_map_flyout_livemap_train_position)
    }

    private val content: View = View.inflate(context, R.layout.haf_flyout_train_content, null)

    /**
     * Constant returned by getState; nothing in this class changes it.
     */
    private val state = 3

    /**
     * Holds the journey plus its previous and next stop and date; its journey property is the
     * Journey that is refreshed, shown in details and used for the header.
     */
    private val journeySections = journeyParams.journey
    /**
     * Set in init from the product config, or 0 when there is none; handleRecenter uses it as the
     * zoom when centering without following.
     */
    private val minZoom: Int

    /**
     * Read and cleared only in trackClosed, which passes it to selectJourney before setting it to
     * null.
     */
    var selectedJourney: Journey? = null
    /**
     * cancelPreviousThenRun means a second recenter tap cancels the refresh still running from the
     * first; trackClosed cancels any refresh still in flight.
     */
    private val centerRunner = ControlledRunner<Result<Journey>>()
    /**
     * Stays false when showStops is off, because updateStops then returns before setting it.
     */
    private var bothStopsKnown = false
    var isRecenterPending = false
    /**
     * These four views stay null until onFlyoutAdded finds them, so centerOnJourney before that
     * only runs the refresh and camera move, with no icon or progress change.
     */
    private var recenterLayout: ConstraintLayout? = null
    private var recenterButton: MaterialButton? = null
    private var recenterButtonIcon: Drawable? = null
    private var progressBar: ProgressBar? = null

    interface OnSuccessCallback {
        fun onSuccess()
    }

    init {
        // When the product has no config there is no icon, the info marker stays hidden and
        // minZoom falls back to 0.
        val iconRes = providerRes.getProductConfig(journeySections.journey)
        val icon = if (iconRes != null) {
            providerRes.getIcon(iconRes, journeySections, false)
        } else {
            null
        }
        val showHim = iconRes != null && iconRes.showHim && journeySections.hasHim
        minZoom = if (iconRes != null) iconRes.minZoom else 0

        header.findViewById<ProductSignetView?>(R.id.view_map_flyout_train_signet)?.run {
            setProductAndVisibility(journeySections.journey.product)
        }
        header.findViewById<TextView?>(R.id.text_map_flyout_train_name)?.let { textView ->
            textView.text = StringUtils.getJourneyDirection(context, journeySections.journey, true)
            textView.contentDescription = context.resources.getString(
                R.string.haf_descr_map_livemap_flyout_journey, journeySections.journey.product.name, journeySections.journey.direction
            )
        }
        // The text is always filled in above, but the view is only shown when the journey has a
        // non-empty direction.
        ViewUtils.setVisible(
            header.findViewById<TextView>(R.id.text_map_flyout_train_name),
            !TextUtils.isEmpty(journeySections.journey.direction)
        )

        val imageView = header.findViewById<ImageView>(R.id.image_map_flyout_train_icon)
        val imageResId = icon?.resId
        // With a resource id of 0 the icon's bitmap is used instead; a null id leaves the image
        // view untouched.
        if (imageResId != null && imageView != null) {
            if (imageResId != 0) {
                imageView.setImageResource(imageResId)
            } else {
                icon?.bitmap?.let {
                    imageView.setImageBitmap(it)
                }
            }
        }

        header.findViewById<View>(R.id.image_map_flyout_train_him)?.let {
            it.visibility = if (showHim) View.VISIBLE else View.GONE
            it.setOnClickListener(RouteDetailsClickListener())
        }

        // The info marker above and this details button share the same listener type, so both open
        // the route details.
        val routeButton =
            buttonBar.findViewById<View>(R.id.image_map_flyout_train_more)
        routeButton?.setOnClickListener(RouteDetailsClickListener())
        // Shown unless options explicitly set hideDetailsButton to true; with null options the
        // button stays visible.
        ViewUtils.setVisible(routeButton, options?.hideDetailsButton != true)

        // Without follow support the live map button is hidden instead of getting a listener.
        livemapButton?.let {
            if (followTrainHandler.isFollowSupported) {
                it.setOnClickListener(TrainFlyoutClickListener(0, this))
            } else {
                it.visibility = View.GONE
            }
        }

        // Must run after the header and button bar are set up, since it fills the content view
        // inflated above.
        updateStops()
    }

    fun updateStops() {
        // With null options or showStops not true nothing is filled in, and createContentView
        // returns no content either.
        if (options?.showStops != true) return
        val journeySections = journeySections
        val prevStop = journeySections.previousStop
        val contentView = content

        ViewUtils.setVisible(contentView.findViewById<View>(R.id.view_train_flyout_prev_stop_line), prevStop != null)
        val nextStop = journeySections.nextStop
        ViewUtils.setVisible(contentView.findViewById<View>(R.id.view_train_flyout_next_stop_line), nextStop != null)
        val betweenLinesVisible = prevStop != null && nextStop != null
        ViewUtils.setVisible(contentView.findViewById<View>(R.id.view_train_flyout_divider_line), betweenLinesVisible)

        // Feeds isAlwaysVisible, so the flyout is only always visible when both neighbouring stops
        // are present.
        bothStopsKnown = prevStop != null && nextStop != null

        val date = journeySections.date

        if (prevStop != null) {
            val prevName =
                contentView.findViewById<TextView?>(R.id.textview_train_flyout_prev_stop_name)
            ViewUtils.setText(prevName, prevStop.location.name)

            // A departure is shown only if it is not hidden and at least a planned or real time
            // exists.
            val showPrev = !prevStop.departureHidden && (prevStop.departureTime != null || prevStop.realDepartureTime != null)

            val prevDep =
                contentView.findViewById<TextView?>(R.id.textview_train_flyout_prev_stop_dep)
            ViewUtils.setVisible(prevDep, showPrev)
            val prevTime =
                contentView.findViewById<StopTimeView?>(R.id.textview_train_flyout_prev_stop_time)
            ViewUtils.setVisible(prevTime, showPrev)

            if (prevTime != null && showPrev) {
                prevTime.setStop(prevStop, date, true)
            }

            // The accessibility text joins the stop name with whatever text the time view holds,
            // and is set only if all three views exist.
            if (prevName != null && prevDep != null && prevTime != null) {
                prevName.contentDescription = context.resources.getString(
                    R.string.haf_descr_map_flyout_previous_stop, prevName.text, prevTime.text
                )
            }
        }

        if (nextStop != null) {
            val nextName = contentView.findViewById<TextView?>(R.id.textview_train_flyout_next_stop_name)
            ViewUtils.setText(nextName, nextStop.location.name)

            // Same rule as for the previous stop, applied to the arrival side of the next stop.
            val addDetails = !nextStop.arrivalHidden && (nextStop.realArrivalTime != null || nextStop.arrivalTime != null)

            val nextArr = contentView.findViewById<TextView?>(R.id.textview_train_flyout_next_stop_arr)
            ViewUtils.setVisible(nextArr, addDetails)
            val nextArrTime =
                contentView.findViewById<StopTimeView?>(R.id.textview_train_flyout_next_stop_arr_time)
            ViewUtils.setVisible(nextArrTime, addDetails)
            nextArrTime?.setStop(nextStop, date, false)

            // the departure time is left out when it equals the arrival time and the config asks for only one time
            val showDepartureTime = !nextStop.departureHidden && (nextStop.departureTime != null || nextStop.realDepartureTime != null) && (!addDetails ||
                !MainConfig.instance.getBoolean("STOP_DISPLAY_ONLY_ONE_TIME_IF_THE_SAME", false) ||
                nextStop.arrivalTime != nextStop.departureTime || nextStop.realArrivalTime != nextStop.realDepartureTime ||
                nextStop.arrivalState != nextStop.departureState)
            // Example: arrival and departure both 10:02 planned and real with equal states,
            // arrival shown and the config flag true, so the departure label and time are hidden;
            // a real departure of 10:04 would show them again.
            ViewUtils.setVisible(contentView.findViewById<TextView>(R.id.textview_train_flyout_next_stop_dep), showDepartureTime)
            val nextDepTime =
                contentView.findViewById<StopTimeView?>(R.id.textview_train_flyout_next_stop_dep_time)
            ViewUtils.setVisible(nextDepTime, showDepartureTime)
            nextDepTime?.setStop(nextStop, date, true)

            if (nextName != null && nextArr != null && nextArrTime != null) {
                nextName.contentDescription = context.resources.getString(
                    R.string.haf_descr_map_flyout_next_stop, nextName.text, nextArrTime.text
                )
            }
        }
    }

    /**
     * Returns the prepared stop view only when stops are enabled, otherwise the flyout has no
     * content area.
     */
    override fun createContentView(container: ViewGroup): View? {
        return if (options?.showStops == true) content else null
    }

    override fun getFragment(): Fragment? {
        return null
    }

    override fun getBottomView() = header

    override fun getHeaderView() = buttonBar

    override fun getState() = state

    /**
     * Recomputed whenever updateStops runs, in the constructor and on each onShown.
     */
    override fun isAlwaysVisible() = bothStopsKnown

    override fun onFlyoutAdded(lifecycleOwner: LifecycleOwner) {
        // The recenter controls live in the map content, not in this flyout's own views.
        recenterLayout = basicMapContent.findViewById(R.id.livemap_recenter_button)
        recenterButton = recenterLayout?.findViewById(R.id.recenter_journey_button)
        // Keeps the original icon so it can be restored after centerOnJourney swaps in a loading
        // background.
        recenterButtonIcon = recenterButton?.icon
        progressBar = recenterLayout?.findViewById(R.id.progress_load_journey)

        recenterButton?.setOnClickListener(RecenterClickListener(1, this))

        // In FREE mode the recenter controls appear; any other mode restores the icon and hides
        // the controls and progress bar, and nothing happens while a view is missing.
        mapViewModel.followMode.observe(lifecycleOwner) { followMode: FollowMode ->
            val button = recenterButton ?: return@observe
            val progressBar = progressBar ?: return@observe
            val recenterLayout = recenterLayout ?: return@observe

            if (followMode == FollowMode.FREE) {
                recenterLayout.visibility = View.VISIBLE
            } else {
                button.setIcon(recenterButtonIcon)
                recenterLayout.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
        }

        mapComponent.runWhenMapIsLoaded(MapLoadedCallback(1, this))
    }

    /**
     * Hides the journey flyout state, stops a pending refresh, passes the selected journey to
     * selectJourney and clears it, then hands these sections to the follow handler; the nearby
     * event is posted only when resetNearby is set.
     */
    override fun trackClosed(keepFlyout: Boolean, resetNearby: Boolean) {
        super.trackClosed(keepFlyout, resetNearby)
        mapViewModel.apply {
            updateValue(journeyFlyoutVisible, false)
            centerRunner.cancel()
            selectJourney(selectedJourney, JourneySelection(true, null, 2))
            selectedJourney = null

            followTrainHandler.setFollowTarget(journeySections?.let { FollowTrainHandler.JourneySections(journeySections) })
            if (resetNearby && journeyParams != null) {
                postEvent(nearbyJourneyEvent, journeyParams)
            }
        }
    }

    override fun onShown() {
        updateStops()
    }

    /**
     * Shows loading feedback, refreshes the journey in this provider's lifecycleScope, and on
     * success fits the camera to the refreshed bounds before calling the callback.
     */
    fun centerOnJourney(onSuccessCallback: OnSuccessCallback) {
        recenterButton?.setIcon(
            ContextCompat.getDrawable(context, R.drawable.haf_transparent_background_checkable)
        )
        progressBar?.visibility = View.VISIBLE

        lifecycleScope.launch {
            val journeyResponse = centerRunner.cancelPreviousThenRun {
                JourneyRefresher(context).refresh(journeySections.journey)
            }

            // A failed refresh or one without bounds restores the icon, resets the recenter state
            // and shows a message; the callback is not called.
            if (journeyResponse.isFailure || journeyResponse.getOrNull()?.bounds == null) {
                recenterButton?.setIcon(recenterButtonIcon)
                mapViewModel.resetRecenterState()
                mapViewModel.showMessage(R.string.haf_recenter_vehicle_fail)
            } else {
                // Animates to the refreshed journey's bounds while passing along the current zoom
                // level value.
                mapViewModel.moveCamera(
                    ZoomPositionBuilder()
                        .setBoundsValue(journeyResponse.getOrNull()!!.bounds!!)
                        .setIsAnimated(true)
                        .setZoomValue(mapViewModel.zoomLevel.value)
                )
                onSuccessCallback.onSuccess()
            }
        }
    }

    /**
     * With withJourney, a map already in FOLLOW mode follows right away, otherwise the journey is
     * refreshed and centered first and followed only on success; without it, following stops and
     * the map zooms to the journey at minZoom.
     */
    fun handleRecenter(withJourney: Boolean) {
        if (withJourney) {
            val onSuccessCallback = object : OnSuccessCallback {
                override fun onSuccess() {
                    followTrainHandler.followJourney(journeySections)
                }
            }

            if (mapViewModel.followMode.value == FollowMode.FOLLOW) {
                onSuccessCallback.onSuccess()
            } else {
                centerOnJourney(onSuccessCallback)
            }
        } else {
            followTrainHandler.setFollowTarget(null)
            followTrainHandler.zoomToJourney(journeySections, minZoom.toFloat())
        }
    }

    /**
     * A callback whose onSuccess does nothing.
     */
    class NoOpSuccessCallback : OnSuccessCallback {
        override fun onSuccess() {

        }
    }

    /**
     * Posts the journey to the details event and records a tracking event; the info marker and
     * details button each get their own instance.
     */
    inner class RouteDetailsClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            mapViewModel.apply {
                postEvent(journeyDetailsEvent, journeySections.journey)
            }
            Webbug.trackEvent("mapflyout-routedetails-pressed")
        }
    }
}
