/*
 * Runs a taxi booking screen. It inflates its own layout into the base screen's root view, wires
 * the date-time, departure and destination inputs, embeds a map preview child fragment, and binds
 * connection, tariff, loading and error state from ExternalLinkTaxiBookingViewModel to the views.
 * The lazy fields create the map arguments, map view model, header view model and RequestActions
 * only on first access; RequestActions receives the view model's conReqParams and callback.
 * showContent can start a position lookup and preset the departure time, once per arguments
 * bundle, and onDestroy cancels that lookup.
 */
package de.talnolor.tariff.xbook.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.positioning.PositionLookup
import de.talnolor.ui.view.DateTimeButton
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.livedata.BindingUtils
import de.talnolor.utils.livedata.observeEvent
import talnolor.BookingScreen
import talnolor.ConReqParamsObserver
import talnolor.DateTimeClickListener
import talnolor.DateTimeObserver
import talnolor.DestinationClickListener
import talnolor.ExternalLinkObserver
import talnolor.HeaderViewModel
import talnolor.InputClickListener
import talnolor.LoadingObserver
import talnolor.MapScreenFragment
import talnolor.RequestActions
import talnolor.ScreenClickListener
import talnolor.ScreenEventHandler
import talnolor.TariffConfig
import talnolor.TariffObserver
import talnolor.TariffResultCallback
import talnolor.TimeZoneHolder

public class TaxiBookingFragment : BookingScreen() {

    /**
     * Held only in this property and nowhere else in the class.
     */
    private var tariffConfig: TariffConfig? = null

    /**
     * The running position lookup, if any; showContent replaces it and onDestroy cancels it.
     */
    private var currentPositioner: PositionLookup? = null

    /**
     * One bundle is shared by the map view model and the child MapScreenFragment, so both are set
     * up from the same arguments.
     */
    private val fragmentArguments =
        lazy { MapScreenFragment.Args.createArguments(0, 926, "preview", null, false, false, true, true) }
    private val mapViewModel =
        lazy { MapViewModel.provide(this, fragmentArguments.value) }
    private val tariffBookingView =
        lazy { HeaderViewModel(requireContext()) }
    /**
     * This is lazy because requireContext and requireActivity throw until the fragment is
     * attached, and because it reads externalLinkViewModel, which is declared below it.
     */
    private val taxiBookingPresenter = lazy {
        RequestActions(
            tariffBookingView.value,
            this,
            parentFragmentManager,
            MainConfig.AutoStartMode.ANY_INPUT,
            requireActivity(),
            provideTalnolorViewNavigation(),
            "TaxiBooking",
            externalLinkViewModel.conReqParams
        ).apply { callback = externalLinkViewModel.RequestCallback() }
    }
    private val externalLinkViewModel: ExternalLinkTaxiBookingViewModel by viewModels()

    override fun onPermissionsResult(result: MutableMap<String, Boolean>) {
        // If there is no current validation or position resolver, the result is dropped. Reading
        // .value creates RequestActions if it does not exist yet.
        taxiBookingPresenter.value.currentValidation?.positionResolver?.onPermissionStateChange(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The cast requires the base class to return a non-null ViewGroup. Passing it as the root
        // attaches the inflated layout to it.
        inflater.inflate(R.layout.haf_screen_taxibooking, view as ViewGroup)
        return view
    }

    override fun populateLayout(view: ConstraintLayout, savedInstanceState: Bundle?) {
        val datetimeButton: DateTimeButton? = view.findViewById(R.id.button_datetime)
        tariffBookingView.value.dateTime.observe(viewLifecycleOwner, DateTimeObserver(datetimeButton))
        val dateTimeDescription = tariffBookingView.value.dateTimeDescription
        // findViewById may return null when the layout lacks the button, so the binding is skipped
        // in that case.
        if (datetimeButton != null) {
            BindingUtils.bindContentDescriptionText(
                datetimeButton,
                viewLifecycleOwner,
                dateTimeDescription
            )
        }
        datetimeButton?.setOnClickListener(DateTimeClickListener(this))

        //DEPARTURE
        val departureEditText: TextView? = view.findViewById(R.id.text_input_start)
        departureEditText?.setOnClickListener(InputClickListener(0, this))
        //DESTINATION
        val destinationEditText: TextView? = view.findViewById(R.id.text_input_destination)
        destinationEditText?.setOnClickListener(DestinationClickListener(this))


        //MAP
        val mapHolder = view.findViewById<ViewGroup>(R.id.map_preview_container)

        mapHolder?.let {
            //hide the preview and its children from accessibility services
            ViewCompat.setImportantForAccessibility(it, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)

            // This check stops a fragment restored after recreation from being replaced by a new
            // one.
            if (childFragmentManager.findFragmentById(R.id.map_preview_container) !is MapScreenFragment) {
                childFragmentManager.commit {
                    val fragment = MapScreenFragment()
                    replace(mapHolder.id, fragment.apply {
                        arguments = fragmentArguments.value
                    })
                }
            }
        }

        externalLinkViewModel.externalLink.observe(
            viewLifecycleOwner,
            ExternalLinkObserver(this, departureEditText, destinationEditText, view)
        )

        //Connectiondetail
        bindVisibility(view.findViewById<View>(R.id.text_connection_duration), externalLinkViewModel.hasConnection)
        bindVisibility(view.findViewById<View>(R.id.text_connection_distance), externalLinkViewModel.hasConnection)
        bindVisibility(
            view.findViewById<View>(R.id.layout_background_connection_travel_infos),
            externalLinkViewModel.hasConnection
        )

        //Tariff
        externalLinkViewModel.tariff.observe(viewLifecycleOwner, TariffObserver(view, this))
        view.findViewById<Button>(R.id.button_book).run {
            setOnClickListener(ScreenClickListener(this@TaxiBookingFragment, 1))
            BindingUtils.bindEnabled(this, viewLifecycleOwner, externalLinkViewModel.hasConnection)
        }
        // The dialog is not cancelable and shows only a progress bar. LoadingObserver decides when
        // it appears.
        val progressDialog = AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setView(ProgressBar(requireContext()))
        }.create()
        externalLinkViewModel.loadingConnection.observe(viewLifecycleOwner, LoadingObserver(progressDialog))
        // Connection errors arrive as events and are passed to ScreenEventHandler.
        externalLinkViewModel.errorLoadingConnection.observeEvent(
            viewLifecycleOwner,
            onUnhandledValue = ScreenEventHandler(1, this)
        )

        //CON_REQ
        externalLinkViewModel.conReqParams.liveData.observe(viewLifecycleOwner, ConReqParamsObserver(this))
    }

    /**
     * There is no content to clear on this screen.
     */
    override fun clearContent() = Unit

    override fun onDestroy() {
        // Cancelling the lookup stops its callback from reaching a destroyed fragment. Clearing
        // the field prevents a second cancel.
        currentPositioner?.cancel()
        currentPositioner = null
        super.onDestroy()
    }

    override fun showContent() {
        val args = arguments
        // This runs only when the caller asked to use the current position.
        if (args != null && args.getBoolean("useCurrentPosition") == true) {
            val rr = TariffResultCallback(this)
            // Any earlier lookup is cancelled so that two lookups never report to this screen at
            // once.
            currentPositioner?.cancel()
            currentPositioner = PositionLookup(requireContext(), rr, 100).apply { start() }
            // The start time is set five minutes ahead in the current time zone, so 14:58 becomes
            // 15:03.
            val date = DateTimeUtils.nowAsSystemDateTime().let {
                DateTimeUtils.plusMinutes(
                    it,
                    5,
                    TimeZoneHolder.current()
                )
            }
            tariffBookingView.value.selectDateTime(date)
            // The same date goes to both the header view model and the external-link view model so
            // that they stay in step.
            externalLinkViewModel.date = date
            // Removing the flag means later showContent calls neither restart the lookup nor reset
            // a date the user has changed.
            args.remove("useCurrentPosition")
        }
    }

}
