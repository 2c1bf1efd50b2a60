/*
 * Shows the details of a running booking and wires its actions. onAttach gives the ViewModel a
 * BookingDurationFormatter, and createView then inflates the layout and asks the ViewModel to load
 * the booking. createView also binds every view to the ViewModel's LiveData and to click listeners
 * that hold this fragment. Observers use viewLifecycleOwner, so they are removed with the view and
 * added again each time createView runs. Position lookups go through a lazily built
 * CurrentPositionResolver, which receives the permission results.
 */
package talnolor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelLazy
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.talnolor.android.R
import de.talnolor.spf.viewmodel.NextbikeBookingDetailsViewModel
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.StringUtils
import de.talnolor.utils.livedata.multiMapLiveData
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.livedata.observeNonNull
import de.talnolor.utils.livedata.or

class NextbikeBookingDetailsFragment : SupportButtonFragment() {

    companion object {
        const val NONE = 0
    }

    /**
     * ViewModelLazy resolves the ViewModel on first access, and onAttach is the first place in
     * this class that touches it.
     */
    override val viewModel: NextbikeBookingDetailsViewModel by ViewModelLazy(
        NextbikeBookingDetailsViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProducer(this)
    )

    /**
     * Built on first use rather than at construction, because requireActivity() throws until the
     * fragment is attached.
     */
    private val currentPositionResolver by lazy {
        CurrentPositionResolver(
            requireActivity(),
            permissionsRequest,
            null,
            ResolvedPositionHandler(this),
            0
        )
    }

    override fun onPermissionsResult(result: Map<String, Boolean>) {
        // Permission results go to the resolver, so the first result may also be what triggers its
        // lazy construction.
        currentPositionResolver.onPermissionStateChange(result)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set on every attach, before createView runs, with a formatter bound to the current
        // context.
        viewModel.durationFormatter = BookingDurationFormatter(requireContext())
    }

    override fun createView(inflater: LayoutInflater, container: ConstraintLayout): View {
        showContent()
        val screenView = inflater.inflate(R.layout.haf_screen_nextbike_booking_details, container, false)
        val swipeRefreshLayout: SwipeRefreshLayout = screenView.findViewById(R.id.swiperefresh_nextbike_booking_details)
        val bikeNoTextView: TextView = screenView.findViewById(R.id.text_nextbike_bike_no)
        val bikeTypeTextView: TextView = screenView.findViewById(R.id.text_nextbike_bike_type)
        val tariffTextView: TextView = screenView.findViewById(R.id.text_nextbike_tariff)
        val priceTextView: TextView = screenView.findViewById(R.id.text_nextbike_price)
        val startTimeTextView: TextView = screenView.findViewById(R.id.text_nextbike_start_time)
        val durationTextView: TextView = screenView.findViewById(R.id.text_nextbike_duration)
        val counterTextView: TextView = screenView.findViewById(R.id.text_nextbike_counter)
        val endRideButton: Button = screenView.findViewById(R.id.button_nextbike_end_ride)
        val openButton: Button = screenView.findViewById(R.id.button_nextbike_open)
        val pauseButton: Button = screenView.findViewById(R.id.button_pause)
        val continueButton: Button = screenView.findViewById(R.id.button_continue)
        val pauseContinueProgressBar: View = screenView.findViewById(R.id.progressbar_pause_continue)
        val retryGroup: Group = screenView.findViewById(R.id.group_error)
        val retryButton: Button = screenView.findViewById(R.id.button_error_retry)
        val endBookingHint: LinearLayout = screenView.findViewById(R.id.container_nextbike_end_booking_hint)
        val progressBar: ProgressBar = screenView.findViewById(R.id.progressbar_nextbike_operation)
        val footerContainer: View = screenView.findViewById(R.id.container_footer)
        val mapButton: Button = screenView.findViewById(R.id.button_map)

        // Loading starts before the observers below are attached. They still see the result,
        // because LiveData delivers its current value to each newly active observer.
        viewModel.loadBookingDetails()

        bindSupportButton(screenView.findViewById(R.id.button_msp_support))
        bindEntitlementButton(screenView.findViewById(R.id.button_tutorial))
        observeStatus(screenView.findViewById(R.id.view_booking_status))

        setContentPadding(screenView.findViewById(R.id.group_content), viewModel.contentVisible)

        swipeRefreshLayout.setOnRefreshListener(RefreshListener(this))
        viewModel.refreshing.observe(viewLifecycleOwner, RefreshingStateObserver(swipeRefreshLayout))
        viewModel.actionEvent.observeEvent(viewLifecycleOwner) {
            // A new FragmentEventHandler is built for each event and invoked with that event's
            // content.
            FragmentEventHandler(1, this).invoke(it)
        }
        setText(bikeNoTextView, viewModel.bikeNumber)
        setText(tariffTextView, viewModel.tariff)
        setText(counterTextView, viewModel.counter)
        setText(bikeTypeTextView, viewModel.bikeType)
        endRideButton.setOnClickListener(EndRideClickListener(this))
        openButton.setOnClickListener(OpenBikeClickListener(this))
        setContentPadding(openButton, viewModel.openButtonVisible)
        continueButton.setOnClickListener(ContinueClickListener(1, this))
        pauseButton.setOnClickListener(PauseClickListener(1, this))
        setContentPadding(pauseButton, viewModel.pauseButtonVisible)
        setContentPadding(continueButton, viewModel.continueButtonVisible)
        viewModel.operationState.observe(
            viewLifecycleOwner,
            OperationProgressObserver(pauseContinueProgressBar, progressBar, this)
        )
        setContentPadding(pauseContinueProgressBar, viewModel.pauseContinueProgressVisible)
        // The footer's value combines footerVisible with openButtonVisible through or(), so the
        // open button's state also affects the footer container.
        setContentPadding(footerContainer, viewModel.footerVisible.or(viewModel.openButtonVisible))
        // progressBarVisible merges rideState and errorState through ProgressVisibilityCombiner.
        // It is then an input to both end-button values below, so a change in either source state
        // also recomputes them.
        val progressBarVisible = multiMapLiveData(
            viewModel.rideState,
            viewModel.errorState,
            ProgressVisibilityCombiner.INSTANCE
        )
        // Both end-button values pair progressBarVisible with endRideState but use different
        // combiners. The first feeds the end ride button and the second feeds the end-booking
        // hint.
        val isEndButtonOverlayBottomMargin = multiMapLiveData(
            progressBarVisible,
            viewModel.endRideState,
            EndButtonMarginCombiner.INSTANCE
        )
        val isEndButtonOverlayEnabled = multiMapLiveData(
            progressBarVisible,
            viewModel.endRideState,
            EndButtonOverlayCombiner.INSTANCE
        )
        // The counter view receives viewModel.counter through setText above and progressBarVisible
        // here.
        setDuration(counterTextView, progressBarVisible)
        setContentPadding(endRideButton, isEndButtonOverlayBottomMargin)
        setContentPadding(endBookingHint, isEndButtonOverlayEnabled)
        setEnabled(endRideButton, viewModel.endRideEnabled)
        viewModel.price.observe(viewLifecycleOwner, PriceObserver(priceTextView))
        viewModel.duration.observe(viewLifecycleOwner, DurationObserver(durationTextView))
        viewModel.errorState.observe(viewLifecycleOwner, ErrorGroupObserver(retryGroup))
        viewModel.startTime.observe(viewLifecycleOwner, StartTimeObserver(this, startTimeTextView))
        retryButton.setOnClickListener(RetryClickListener(this))
        viewModel.mapData.observeNonNull(viewLifecycleOwner, MapButtonBinder(mapButton, this))
        return screenView
    }

    /**
     * Formatter handed to the ViewModel as its durationFormatter. It uses the context kept by
     * DurationFormatterBase.
     */
    class BookingDurationFormatter(context: Context) : DurationFormatterBase(context) {

        override fun formatMinutes(minutes: Int?): String? {
            // Null minutes give null. Otherwise, for 25, StringUtils formats 25 minutes with the
            // NORMAL type and getString inserts that text into haf_xbook_booking_duration.
            return minutes?.let {
                context.getString(
                    R.string.haf_xbook_booking_duration,
                    StringUtils.formatDurationMinutes(context, it, StringUtils.DurationFormatType.NORMAL)
                )
            }
        }
    }
}
