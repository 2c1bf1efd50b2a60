/*
 * Shows a compose screen built from three sections and, once the view exists, sets up a map view
 * model from fixed screen arguments. It observes map events for the lifetime of the view and gives
 * the model's accessibility label a description string resource.
 */
package talnolor

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import de.talnolor.android.R
import de.talnolor.map.viewmodel.MapAccessibility
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.utils.livedata.observeEvent

class MapFragment : ComposeScreenFragment() {

    /**
     * Stays null until onViewCreated assigns it, which is why the calls below use safe calls.
     */
    private var mapViewModel: MapViewModel? = null

    @Composable
    override fun ContentLayout(horizontalPadding: Dp, verticalPadding: Dp) {
        SectionList(
            listOf(
                MapComposablePreview(childFragmentManager),
                MapWidgetDemo(childFragmentManager),
                ExtraSection()
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mapArguments = MapScreenArgs.createBundle(0, 926, "default", null, false, false, true, true)
        mapViewModel = MapViewModel.forFragment(this@MapFragment, mapArguments)
        // Tied to viewLifecycleOwner, so observation stops when the view is destroyed rather than
        // when the fragment is.
        mapViewModel?.mapEvent?.observeEvent(viewLifecycleOwner, observer = MapEventObserver(this))
        mapViewModel?.let {
            MapAccessibility.setDescription(it.accessibilityLabel, R.string.nxt_a11y_live_navigation_dashboard_widget_map_button)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
