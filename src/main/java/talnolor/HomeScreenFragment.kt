/*
 * Builds the home screen in Compose: a hero and main content stacked in a column, with a bottom
 * banner over them. The hero's measured height feeds the navigation modifier, and the banner's
 * height pads the column. A HomeScreenViewModel, obtained through the provider classes, drives
 * hero state, snackbar messages, search events and whether a map is shown. onCreate sets up the
 * camera-scan launcher, which either posts a settings snackbar or selects the scanned location on
 * a map. onViewCreated adjusts the app UI, wires observers and may show a popup, and onResume
 * refreshes the view model.
 */
package talnolor

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.setContentDescription
import de.talnolor.trm.TrmBannerPosition
import de.talnolor.trm.TrmLocationType
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.px
import de.talnolor.utils.wrapInCameraPermission
import kotlinx.coroutines.flow.Flow

class HomeScreenFragment : ComposeScreenFragment() {

    /**
     * The owner Lazy uses no synchronization, so it must be read from one thread; the same Lazy
     * feeds the store, extras and factory providers, so all three see one owner.
     */
    private val viewModel: HomeScreenViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        StoreOwnerProvider(FragmentProvider(this)),
    ).let { owner ->
        createViewModelLazy(
            HomeScreenViewModel::class,
            ViewModelStoreProvider(owner),
            CreationExtrasProvider(owner),
            FactoryProvider(this, owner),
        )
    }

    /**
     * Snackbar LiveData exposed as a Flow, built on first request and then reused.
     */
    private val appBarState by lazy { viewModel.snackbar.asFlow() }

    /**
     * The isMapEnabled check runs only on first access, so a later change of that flag does not
     * affect this fragment; when disabled the value is null.
     */
    private val mapViewModel by lazy {
        if (viewModel.isMapEnabled) {
            MapViewModel.create(
                this,
                MapScreen.createArguments(0, 926, "homescreen", null, false, false, true, true),
            )
        } else null
    }

    /**
     * Assigned in onCreate, so it must not be read before onCreate runs.
     */
    lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    @Composable
    override fun ContentLayout(topPadding: Dp, bottomPadding: Dp) {
        val density = LocalDensity.current
        // Hero height in Dp; it starts at zero until the first layout pass reports a height.
        val heroHeight = remember { mutableStateOf(0.dp) }
        val theme = LocalTheme.current

        Box(
            modifier = Modifier
                .background(theme.colors.surface.canvas, RectangleShape)
                .applyNavigation(density, theme.colors, heroHeight.value),
        ) {
            // Banner height written by TopInsetListener; the column's bottom padding is derived
            // from it, so the content ends above the banner.
            val bannerHeight = remember { mutableFloatStateOf(0f) }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemInsetsPadding(systemInsets())
                    .padding(bottom = bannerHeight.floatValue.px),
            ) {
                // Rebuilt only when density changes, so the conversion always uses the current
                // density.
                val heroHeightListener = remember(density) { HeroHeightListener(density, heroHeight) }

                Box(
                    modifier = Modifier.onGloballyPositioned(heroHeightListener),
                ) {
                    Hero(viewModel.heroState) {
                        Section { HeroSectionContent(this@HomeScreenFragment) }
                    }
                }

                Content {
                    Section { MainSectionContent(this@HomeScreenFragment) }
                }
            }

            // Remembered once; it writes into bannerHeight, which the column above reads.
            val bannerHeightListener = remember { TopInsetListener(bannerHeight) }

            TrmBanner(
                TrmBannerPosition.HOME_BOTTOM,
                Modifier
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .onGloballyPositioned(bannerHeightListener)
                    .align(Alignment.BottomCenter),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionLauncher = wrapInCameraPermission(
            this,
            ScanLocationContract(),
        ) { location, permissionMissing ->
            if (permissionMissing) {
                // postValue may be called from any thread; the message carries an action that
                // opens the settings.
                viewModel.snackbar.postValue(
                    SnackbarMessage(
                        getString(R.string.haf_permission_location_snackbar),
                        getString(R.string.haf_settings_missing_permission_camera),
                        OpenSettingsAction(this),
                    ),
                )
            } else {
                // The scanned location is selected only when a map view model is returned; a null
                // result skips selection.
                createMapViewModel(
                    requireActivity(),
                    provideTalnolorViewNavigation(),
                    "mobilitymap",
                    12,
                )?.apply { select(location, true) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including each return to this screen.
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the toolbar before the observer below applies its own app UI changes.
        AppUi.state.update(DefaultConfigUpdater)
        // Each value of useDefaultAppUi either resets the app UI or applies the home update.
        viewModel.useDefaultAppUi.observe(viewLifecycleOwner, Observer(PermissionStateObserver(this)))
        // The view model's search event opens suggestions with focusOnDestination false, while the
        // map's search request below passes true.
        viewModel.searchEvent.observeEvent(viewLifecycleOwner) { showSuggestionScreen(false) }
        mapViewModel?.apply {
            // Wired only when the map is enabled, and skipped when searchRequestedEvent is null.
            searchRequestedEvent?.observeEvent(viewLifecycleOwner) { showSuggestionScreen(true) }
            setContentDescription(mapButton, R.string.nxt_a11y_live_navigation_dashboard_widget_map_button)
        }
        val activity = requireActivity()
        // No popup is shown when no service is available.
        TrmServiceProvider.getService()
            ?.showPopup(activity, TrmBannerPosition.HOME_POP, TrmLocationType.NONE, null)
    }

    override fun getAppBarState(): Flow<SnackbarMessage> = appBarState

    /**
     * Shows a new SuggestionScreen with the given focus flag and with showing the last search
     * turned on.
     */
    private fun showSuggestionScreen(focusOnDestination: Boolean) {
        provideTalnolorViewNavigation().showView(
            SuggestionScreen()
                .apply {
                    arguments = bundleOf(
                        "de.talnolor.nxt.suggestion.SuggestionScreen.FOCUS_ON_DESTINATION" to focusOnDestination,
                        "de.talnolor.nxt.suggestion.SuggestionScreen.ARG_SHOW_LAST_SEARCH" to true,
                    )
                },
            7,
        )
    }
}
