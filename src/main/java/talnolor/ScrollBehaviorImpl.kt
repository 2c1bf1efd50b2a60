/*
 * A ScrollBehavior that adds no modifier, reports scrolling as disabled, and hands scroll offsets
 * and fling velocities straight to the supplied callbacks.
 */
package talnolor

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Velocity

internal object ScrollBehaviorImpl : ScrollBehavior {
    override val modifier: Modifier = Modifier

    override val isScrollEnabled: Boolean = false

    override fun dispatchScroll(available: Offset, source: Int, performScroll: (Offset) -> Offset): Offset {
        // The consumed offset is whatever performScroll returns, and source is not used.
        return performScroll(available)
    }

    override suspend fun fling(available: Velocity, performFling: suspend (Velocity) -> Velocity) {
        performFling(available)
    }
}
