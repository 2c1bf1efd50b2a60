/*
 * Shows one journey's details: a direction header, take-as-my-train, use-as-departure and offline
 * views, and a child area that showFragment swaps between a map screen and a list. The journey and
 * the reference stop are read from the fragment arguments as live data, and view model live data
 * calls updateViews and updateMenuVisibility. isResumedFlag records whether the child is a
 * MapScreenFragment and decides which menu actions are visible. The inflated root is kept when the
 * view is recreated, so later onCreateView calls only clear the child container.
 */
package talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.app.menu.actions.SimpleMenuAction
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.JourneyDirectionView
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.multiMapLiveData

open class JourneyDetailsFragment : BaseFragment() {

    /**
     * True only while the child container holds a MapScreenFragment. onCreateView and showFragment
     * set it, and updateMenuVisibility and the combined stop live data read it.
     */
    private val isResumedFlag = NonNullMutableLiveData(false)
    /**
     * Built once per instance and passed to MapViewModel.create in onCreate.
     */
    private val mapArguments =
        MapScreenFragment.createArguments(0, 960, "default", null, true, true, true, false)

    /**
     * Set by showFragment and cleared on every onResume.
     */
    private var childFragmentShown = false
    private var viewModel: JourneyDetailsViewModel? = null
    private var journey: Journey? = null
    private var journeyImage: ImageView? = null
    /**
     * Kept after onDestroyView, so a later onCreateView reuses the same views and click listeners
     * instead of inflating again.
     */
    private var rootView: ViewGroup? = null
    private var journeyHead: JourneyDirectionView? = null
    private var takeAsTrainButton: View? = null
    private var useAsDepartureButton: View? = null
    private var offlineText: View? = null
    private var mapViewModel: MapViewModel? = null
    private var innerState: InnerState? = null
    private val showMapAction: SimpleMenuAction
    private val showListAction: SimpleMenuAction
    private val refreshAction: BaseMenuAction

    /**
     * The actions are added in the constructor, so showMapAction, showListAction and refreshAction
     * are assigned before any lifecycle call uses them.
     */
    init {
        setTitle(R.string.haf_title_journey_details)
        hasMenuActions = true
        showMapAction =
            addSimpleMenuAction(R.string.haf_show_map, R.drawable.haf_action_map, 0) { this.showFragment(MapScreenFragment()) }
        showListAction =
            addSimpleMenuAction(R.string.haf_show_list, R.drawable.haf_action_connection, 0) { this.showFragment(JourneyDetailsListFragment()) }
        refreshAction = addMenuAction(RefreshMenuAction(5) { this.requestConnections() })
    }

    final override fun createScreenOptions(): ScreenOptions = ScreenOptions(7)

    /**
     * Creates the InnerState on the first call, and every later call returns that same instance.
     */
    fun getOrCreateInnerState(): InnerState {
        if (innerState == null) {
            innerState = InnerState()
        }
        return innerState!!
    }

    open fun createCallbacks(): JourneyDetailsListFragment.Callbacks = JourneyDetailsListCallbacks(this)

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, whose viewModel!! calls fail otherwise.
        viewModel = ViewModelProvider(this).get(JourneyDetailsViewModel::class.java)
        mapViewModel = MapViewModel.create(this, mapArguments)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val currentRoot = rootView
        if (currentRoot == null) {
            rootView = (inflater.inflate(R.layout.haf_screen_journey_details, container, false) as ViewGroup)
                .also { root ->
                    journeyHead = root.findViewById(R.id.journey_details_head)
                    journeyImage = root.findViewById(R.id.view_journey_details_image)
                    takeAsTrainButton = root.findViewById(R.id.button_journey_details_take_as_my_train)
                    useAsDepartureButton = root.findViewById(R.id.button_my_train_use_as_departure)
                    offlineText = root.findViewById(R.id.text_offline)
                    takeAsTrainButton?.setOnClickListener { onTakeAsTrainClick() }
                    useAsDepartureButton?.setOnClickListener { requestConnections() }
                }
        } else {
            // With a reused root, the child container is emptied so no stale child views remain,
            // while the header and button references from the first inflation stay valid.
            currentRoot.findViewById<ViewGroup>(R.id.fragment_journeydetails)?.removeAllViews()
        }

        // These observers are tied to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and registered again on the next onCreateView.
        viewModel!!.journeyLiveData.observe(viewLifecycleOwner, Observer { updateViews() })
        viewModel!!.stopLiveData.observe(viewLifecycleOwner, Observer { updateMenuVisibility() })
        viewModel!!.stateLiveData.observe(viewLifecycleOwner, Observer { updateViews() })
        // Map mode is derived from whatever child is present, so a restored MapScreenFragment
        // keeps map mode after the view is recreated.
        isResumedFlag.setValue(childFragmentManager.findFragmentById(R.id.fragment_journeydetails) is MapScreenFragment)
        // Without arguments the journey stays null, which hides the take-as-my-train button and
        // the map action.
        arguments?.let { args ->
            getParcelable(args, requireActivity(), ARG_JOURNEY).observe(viewLifecycleOwner, Observer<Journey?> { value ->
                journey = value
            })
            // The stop and the flag are paired only so that a change to either one triggers
            // updateMenuVisibility, and the pair itself is not read.
            getSerializable(args, ARG_REF_STOP, ScopedValueStore.forActivity(requireActivity()), JourneyStop.serializer())
                .multiMapLiveData(isResumedFlag) { stop, visible -> Pair(stop, visible) }
                .observe(viewLifecycleOwner, Observer { updateMenuVisibility() })
        }
        return rootView
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // Removes this journey from the map when the view goes away; journey may still be null
        // here.
        mapViewModel?.removeFromMap(journey)
    }

    final override fun onResume() {
        super.onResume()
        Webbug.trackScreen(requireActivity(), "route-details")
        updateViews()
        childFragmentShown = false
    }

    /**
     * Does nothing without a journey or a product list, and only the first product becomes the
     * train.
     */
    private fun onTakeAsTrainClick() {
        val journey = journey ?: return
        val product = journey.products?.get(0) ?: return
        myTrainHandler.setMyTrain(
            MyTrain(product.info, journey, journey.getDir(), journey.getDirTxt())
        )
        // Tariff selection follows only when the config mode is anything other than "0".
        if (ConfigHolder.mainConfig.getTariffListMode("TRAININFO_SHOW_TAKE_AS_MY_TRAIN", "0") != "0") {
            navigate(NoContextTariffSelection.createForAction(MyTrainProductAction(journey, product)))
        }
    }

    /**
     * Searches connections for the first product of this journey, capped at 200 results, and
     * navigates to them. It does nothing while journey or its products are null.
     */
    fun requestConnections() {
        val journey = journey
        if (journey != null && journey.products != null) {
            val builder = TalnolorRequestParams.Builder()
            builder.setProducts(journey.products.get(0).info)
            builder.setJourney(journey)
            val options = TripSearchRequestOptions()
            options.config = builder.build()
            options.setMaxResults(200)
            options.navigate(NavControllerProvider.get(this))
        }
    }

    /**
     * Replaces any current child, fading in and out with no pop animations, then updates the flag
     * and the menu. For example, a list fragment sets the flag false, so the map and refresh
     * actions can show again.
     */
    fun showFragment(fragment: BaseFragment) {
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.haf_fade_in, R.anim.haf_fade_out, 0, 0)
            replace(R.id.fragment_journeydetails, fragment)
            commit()
        }
        childFragmentShown = true
        isResumedFlag.setValue(fragment is MapScreenFragment)
        updateMenuVisibility()
    }

    open fun shouldShowTakeAsTrain(): Boolean {
        // Hidden whenever the config mode is "0", whatever the journey holds.
        if (ConfigHolder.mainConfig.getTariffListMode("TRAININFO_SHOW_TAKE_AS_MY_TRAIN", "0") == "0") return false
        return journey?.products?.info != null
    }

    /**
     * Subclasses may override this; by default the button stays hidden.
     */
    open fun shouldShowUseAsDeparture(): Boolean = false

    fun updateMenuVisibility() {
        // In map mode only the list action is visible.
        if (isResumedFlag.getValue() == true) {
            showMapAction.setVisible(false)
            refreshAction.setVisible(false)
            showListAction.setVisible(true)
        } else {
            // Refresh needs push enabled and a search method other than OFFLINE, and it is ruled
            // out when the products are offline while trip search calls are prevented.
            val podInEnabled = ConfigHolder.mainConfig.isPushEnabled() &&
                !(journey?.products?.isOffline == true && ConfigHolder.mainConfig.isPreventTripSearchCall()) &&
                ConfigHolder.mainConfig.getSearchMethod() != MainConfig.SearchMethod.OFFLINE
            refreshAction.setVisible(podInEnabled)
            showMapAction.setVisible(
                ConfigHolder.mainConfig.shouldHideActionBar("JOURNEY_DETAILS_MAP_COMMAND", true) &&
                    journey?.products != null
            )
            showListAction.setVisible(false)
        }
    }

    fun updateViews() {
        // Skipped unless resumed, so live data changes made while paused show up at the next
        // onResume, which calls this again.
        if (!isResumed) return
        journeyHead?.setJourney(
            journey,
            ConfigHolder.mainConfig.shouldHideActionBar("JOURNEY_DETAILS_SHOW_OPERATOR", false)
        )
        ViewUtils.setVisible(takeAsTrainButton, shouldShowTakeAsTrain())
        ViewUtils.setVisible(
            offlineText,
            (journey?.products?.isOffline == true) &&
                MainConfig.instance.getSearchMethod() != MainConfig.SearchMethod.OFFLINE
        )
        ViewUtils.setVisible(useAsDepartureButton, shouldShowUseAsDeparture())
    }

    inner class InnerState

    companion object {
        private const val ARG_JOURNEY = "de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_JOURNEY"
        private const val ARG_REF_STOP = "de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_REF_STOP"

        /**
         * Stores only a non-null journey and stop, the stop through an activity-scoped value
         * store, and onCreateView reads both back under the same keys.
         */
        @JvmStatic
        fun newInstance(activity: ComponentActivity, journey: Journey?, stop: JourneyStop?): JourneyDetailsFragment =
            JourneyDetailsFragment().apply {
                val args = Bundle().also { b ->
                    if (journey != null) {
                        putParcelable(b, activity, ARG_JOURNEY, journey)
                    }
                    if (stop != null) {
                        putSerializable(b, ARG_REF_STOP, ScopedValueStore.forActivity(activity), stop, JourneyStop.serializer())
                    }
                }
                arguments = args
            }
    }
}
