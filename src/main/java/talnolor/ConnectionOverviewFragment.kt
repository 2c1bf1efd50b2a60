/*
 * Shows connection search results in a Compose screen and keeps a date/time filter button either
 * in the scrolling body or faded into the top bar. On attach it configures the formatter used to
 * render result rows; once the view exists it installs a request validator, starts the search and
 * adds an extension. ContentLayout turns the scroll position into isTopBarVisible's target state,
 * and Content reads that same state to decide whether the top bar gets the animated button at all.
 * Both filter buttons open either a date/time picker or the suggestion screen, and on pause the
 * first-page request is added to ConnectionHistory.
 */
package talnolor

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import de.talnolor.app.menu.navigationactions.Dashboard
import de.talnolor.utils.AccessibilityUtils
import de.talnolor.utils.RealtimeFormatter
import de.talnolor.utils.StringUtils

class ConnectionOverviewFragment : ComposeScreenFragment() {

    /**
     * Assigned in onAttach, so it is set before any composable reads it; reading it before attach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var formatter: RealtimeFormatter
    val viewModel: ConnectionOverviewViewModel by viewModels()

    /** Visibility of the filter button in the top bar, driven by the scroll position of the content. */
    val isTopBarVisible = MutableTransitionState(false)

    /**
     * Builds the formatter from the attaching context, turning on cancellation display and putting
     * the delay on a separate line from the time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        formatter = RealtimeFormatter(context).apply {
            setRtIconResId(de.talnolor.common.R.drawable.haf_rt_stboard)
            setShowCancelation(true)
            setSameLineDelay(false)
            setDelayTextStyleId(de.talnolor.android.R.style.HaCon_Widget_Connection_Time_Delay)
            setTimeTextStyleId(de.talnolor.android.R.style.HaCon_Widget_Connection_Time)
        }
    }

    /**
     * Only a request with no connectionReference, no scrollContext and pageIndex 0 goes into
     * history; the same request with pageIndex 1, or no request value at all, adds nothing.
     */
    override fun onPause() {
        super.onPause()
        val request = viewModel.requestParams.value
        if (request != null && request.connectionReference == null && request.scrollContext == null && request.pageIndex == 0) {
            ConnectionHistory.add(request)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The validator receives requestParams.value as read at this moment, which is null if the
        // LiveData has no value yet, and is assigned before search() starts.
        viewModel.requestValidator = ConnectionRequestValidator(
            activity,
            this,
            screenNavigation(),
            permissionsRequest,
            parentFragmentManager,
            viewModel.requestParams.value,
            viewModel
        )
        viewModel.search()
        addExtension(ConnectionOverviewExtension(this))
    }

    @Composable
    override fun Content(navigationBarTopState: NavigationBarTopState) {
        // Both fades use the 400 ms keyframe specs, so showing and hiding the top-bar button take
        // the same time.
        val enterTransition = fadeIn(animationSpec = keyframes(FadeInTransitionSpec))
        val exitTransition = fadeOut(animationSpec = keyframes(FadeOutTransitionSpec))
        // Observing here recomposes the top bar whenever the request changes, so the button label
        // follows the selected time.
        val request = viewModel.requestParams.observeAsState()
        // Back always navigates to the Dashboard instead of popping, and refresh reloads the
        // connections view flagged as a user action.
        OverviewScreen(
            uiStyle = NavigationBarTopVariant.DEFAULT,
            title = stringResource(de.talnolor.android.R.string.nxt_connection_overview_header_search_results),
            startButtonIcon = painterResource(de.talnolor.android.R.drawable.nxt_chevron_left),
            endButtonIcon = painterResource(de.talnolor.android.R.drawable.nxt_refresh),
            startButtonContentDescription = stringResource(de.talnolor.android.R.string.nxt_a11y_button_back),
            endButtonContentDescription = stringResource(de.talnolor.android.R.string.nxt_a11y_navigation_bar_top_refresh),
            onClickBack = { screenNavigation().navigate(Dashboard) },
            onClickRefresh = { viewModel.refresh(OverviewViewMode.CONNECTIONS, isUserAction = true) },
            navigationBarTopState = navigationBarTopState,
            scrollAwayAppBarExtra = if (!isTopBarVisible.currentState && isTopBarVisible.isIdle) {
                // Null only when the button is hidden and no transition is running, so the slot is
                // dropped entirely; while fading out it stays until the animation settles.
                null
            } else {
                {
                    AnimatedVisibility(
                        visibleState = isTopBarVisible,
                        enter = enterTransition,
                        exit = exitTransition
                    ) {
                        DepartureFilterButton(
                            request = request.value,
                            onClick = { showFilterDialog() },
                            onRowClick = { openSuggestionScreen(false) }
                        )
                    }
                }
            }
        )
    }

    @Composable
    override fun ContentLayout(topPadding: Dp, bottomPadding: Dp) {
        val context = LocalContext.current
        // Updated by FocusStateListener; while true and the bar is hidden, scrolling no longer
        // changes isTopBarVisible.
        val isFocused = remember { mutableStateOf(false) }
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .padding(top = topPadding, bottom = bottomPadding)
                .fillMaxSize()
                .background(AppTheme.colors.surface.primary)
                .applyContentStyle(LocalContentStyle.current, AppTheme.colors, 0)
                .onFocusChanged(remember { FocusStateListener(isFocused) })
        ) {
            val request = viewModel.requestParams.observeAsState()
            Content(modifier = Modifier.verticalScroll(scrollState)) {
                // Starts at 0 and is not written here, so any scroll offset above 0 pixels shows
                // the top-bar button; e.g. value 1 sets the target to true and value 0 sets it to
                // false.
                val scrollThreshold = remember { mutableIntStateOf(0) }
                // Show the filter button in the top bar once the content is scrolled past the threshold
                if (isTopBarVisible.currentState ||
                    !AccessibilityUtils.isScreenReaderEnabled(context) && !isFocused.value
                ) {
                    val threshold = scrollThreshold.intValue
                    if (scrollState.value > threshold) {
                        isTopBarVisible.targetState = true
                    } else if (scrollState.value <= threshold) {
                        isTopBarVisible.targetState = false
                    }
                }
                // The body keeps its own filter button, so the control stays reachable whether or
                // not the top-bar copy is shown.
                Body {
                    DepartureFilterButton(
                        request = request.value,
                        onClick = { showFilterDialog() },
                        onRowClick = { openSuggestionScreen(false) }
                    )
                }
            }
        }
    }

    @Composable
    private fun HeaderScope.ContentScaffold(
        resultsState: ResultsState<out List<*>>,
        listPadding: ContentInsets
    ) {
        // Either flag counts as in progress, so a page load and a load-more both hide the list.
        val isLoading = viewModel.isLoading.observeAsState(false)
        val isLoadingMore = viewModel.isLoadingMore.observeAsState(false)
        val isInProgress = isLoading.value || isLoadingMore.value
        val hasError = resultsState.error?.peek() != null
        val results = resultsState.data
        // True only when there is no data and the status is COMPLETE, i.e. a finished search with
        // no results; empty data in any other status leaves it false.
        val results_ = if (results.isNullOrEmpty()) resultsState.status == ResultsState.Status.COMPLETE else false
        val errorMessage = stringResource(de.talnolor.android.R.string.nxt_general_errorstate_check_connection)
        // An error wins over the list: with an error the message shows even during loading, while
        // a finished empty result with no error shows neither.
        HeaderContent {
            if (!isInProgress && !hasError && !results_) {
                ResultsList(
                    listPadding = listPadding,
                    departureItems = results.orEmpty(),
                    onClickDeparture = { index -> viewModel.openConnection(index) }
                )
            } else if (hasError) {
                ErrorMessage(errorMessage)
            }
        }
    }

    @Composable
    private fun DepartureFilterButton(
        request: ActiveConnectionHolder?,
        onClick: () -> Unit,
        onRowClick: () -> Unit
    ) {
        // A null request or missing requestTime gives the leave-now label; otherwise the text is
        // built from the time and the departure/arrival flag.
        val label = if (request?.requestTime == null) {
            stringResource(de.talnolor.android.R.string.nxt_connection_overview_filter_button_leave_now)
        } else {
            StringUtils.getDepartureDateTimeText(
                LocalContext.current,
                request.requestTime,
                request.isDeparture
            ).toString()
        }
        val style = ButtonItemStyle()
        // Defaults to false, so the button stays disabled until the view model emits true.
        val enabled = viewModel.isFilterButtonEnabled.observeAsState(false)
        val icon = painterResource(de.talnolor.android.R.drawable.nxt_chevron_down)
        // Tapping the button opens the time picker, while tapping the rest of the row opens the
        // suggestion screen.
        ButtonRow(
            items = listOf(ButtonItem(style, label, enabled, icon, onClick)),
            onClick = onRowClick
        )
    }

    @Composable
    private fun ListScope.ResultsList(
        listPadding: ContentInsets,
        departureItems: List<*>,
        onClickDeparture: (Int) -> Unit
    ) {
        ListContent {
            // The index passed on is the item's position in departureItems, which openConnection
            // receives unchanged.
            departureItems.forEachIndexed { index, item ->
                ConnectionResultItem(item, formatter, listPadding) { onClickDeparture(index) }
            }
        }
    }

    private fun openSuggestionScreen(focusOnDestination: Boolean) {
        val navigation = screenNavigation()
        val fragment: Fragment = SuggestionScreenFragment()
        // Asks the suggestion screen not to focus the destination field when called from here and
        // not to show the last search.
        fragment.arguments = bundleOf(
            "de.talnolor.nxt.suggestion.SuggestionScreen.FOCUS_ON_DESTINATION" to focusOnDestination,
            "de.talnolor.nxt.suggestion.SuggestionScreen.ARG_SHOW_LAST_SEARCH" to false
        )
        navigation.push(fragment, 7)
    }

    private fun showFilterDialog() {
        val context = requireContext()
        // oldTime may be null, and a missing request or flag defaults to departure (true), so the
        // picker always gets a mode.
        val oldTime = viewModel.requestParams.value?.requestTime
        val depOrArr = viewModel.requestParams.value?.isDeparture ?: true
        // The listener is tied to this fragment, which is where the picked date and time are
        // returned.
        val listener = DateTimeSelectionListener(this)
        DateTimePickerDialog(context, oldTime, depOrArr, listener).show()
    }
}
