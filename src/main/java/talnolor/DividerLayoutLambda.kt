/*
 * Places a tab row's children during layout. The pre-measured tab placeables are laid out first,
 * then the divider slot is subcomposed and bottom-aligned, and last the indicator slot is
 * subcomposed with the item positions. The indicator is placed after the divider, so it draws
 * above both. offsetRef is read only when placement runs, so it must hold the per-tab step by
 * then.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Ref

class DividerLayoutLambda(
    private val placeables: List<Placeable>,
    private val subcomposer: SubcomposeMeasureScope,
    private val dividerContent: @Composable () -> Unit,
    private val offsetRef: Ref.IntRef,
    private val constraints: Constraints,
    private val spacing: Int,
    private val indicatorContent: @Composable (List<TabItemPosition>) -> Unit,
    private val items: List<TabItemPosition>,
    private val selectedIndex: Int,
    private val height: Int
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(layout: Placeable.PlacementScope) {
        with(layout) {
            // Tab i starts at i times offsetRef.element, so with a 120px step the third tab (i=2)
            // sits at x=240.
            placeables.forEachIndexed { i, e ->
                e.placeRelative(offsetRef.element * i, 0)
            }
            subcomposer.subcompose(SlotType.Divider, dividerContent)
                .forEach { dividerMeasurable ->
                    val dividerPlaceable = dividerMeasurable.measure(
                        constraints.copy(minHeight = 0)
                    )
                    // Bottom-aligns the divider against spacing; with spacing 48 and a 1px divider
                    // it lands at y=47.
                    dividerPlaceable.placeRelative(0, spacing - dividerPlaceable.height)
                }

            // The indicator is measured to a fixed size of height wide by spacing tall and placed
            // at the origin.
            subcomposer.subcompose(SlotType.Indicator) { indicatorContent(items) }
                .forEach { it.measure(Constraints.fixed(height, spacing)).placeRelative(0, 0) }
        }
    }
}
