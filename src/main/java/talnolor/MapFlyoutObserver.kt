/*
 * Each time the observed Unit event fires, opens the default flyout on the map screen, expanded.
 */
package talnolor

import androidx.lifecycle.Observer

class MapFlyoutObserver(private val screen: MapScreenFragment) : Observer<Unit> {
    override fun onChanged(value: Unit) {
        screen.viewModel.showFlyout(FlyoutType.Default, expanded = true)
    }
}
