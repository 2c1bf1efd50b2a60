/*
 * Layout callback that converts a node's measured pixel height to Dp with the given density and
 * stores it in shared state.
 */
package talnolor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class HeroHeightListener(
    private val density: Density,
    private val heroHeight: MutableState<Dp>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        coordinates.size
            .height
            .let { height -> with(density) { height.toDp() } }
            .let { heroHeight.value = it }
    }
}
