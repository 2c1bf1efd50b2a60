/*
 * Placement step for a scrollable tab row. It places the tab placeables side by side, subcomposes
 * a divider along the bottom and an indicator over the whole row, then animates horizontal
 * scrolling so a requested tab is centred. Tab positions gathered while placing feed both the
 * indicator content and the scroll calculation. scrollState remembers the last requested index, so
 * a scroll starts once per change rather than on every layout pass.
 */
package talnolor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import kotlinx.coroutines.launch

internal class TabRowLayout(
    private val selectedTab: Int,
    private val tabPlaceables: ArrayList<Placeable>,
    private val density: SubcomposeMeasureScope,
    private val divider: Function2<Composer, Int, Unit>,
    private val scrollState: ScrollableTabState,
    private val scrollToIndex: Int,
    private val constraints: Constraints,
    private val tabHeight: Int,
    private val layoutHeight: Int,
    private val indicator: Function3<List<LayoutItem>, Composer, Int, Unit>,
    private val indicatorOffset: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val placeables = p1 as Placeable.PlacementScope
        val tabPositions = ArrayList<LayoutItem>()
        // Tabs start at x = selectedTab and each one advances the position by its width. With
        // selectedTab 16 and widths 100 and 80, the tabs sit at 16 and 116.
        var currentPos = selectedTab
        for (placeable in tabPlaceables) {
            with(placeables) { placeable.place(currentPos, 0) }
            tabPositions += with(density) {
                LayoutItem(
                    currentPos.toDp(),
                    placeable.width.toDp()
                )
            }
            currentPos += placeable.width
        }
        // The divider's width is fixed to tabHeight with a zero minimum height, and it is placed
        // so its bottom edge meets layoutHeight.
        density.subcompose(SlotType.Divider, divider).forEach { measurable ->
            val placeable = measurable.measure(
                constraints.copy(
                    minWidth = tabHeight,
                    maxWidth = tabHeight,
                    minHeight = 0
                )
            )
            with(placeables) { placeable.place(0, layoutHeight - placeable.height) }
        }
        density.subcompose(
            SlotType.Indicator,
            composableLambdaInstance(963343607, true, ListContentLambda(indicator, tabPositions, indicatorOffset))
        ).forEach {
            // The indicator gets fixed tabHeight by layoutHeight constraints and is placed at the
            // origin.
            with(placeables) { it.measure(Constraints.fixed(tabHeight, layoutHeight)).place(0, 0) }
        }
        if (scrollState.lastScrollIndex != scrollToIndex) {
            // The index is recorded before the range check, so an out-of-range index is not
            // retried until it changes.
            scrollState.lastScrollIndex = scrollToIndex
            // getOrNull also ensures tabPositions is non-empty before last() is called.
            tabPositions.getOrNull(scrollToIndex)?.also { layoutItem ->
                val totalWidth = with(density) { tabPositions.last().let { it.left + it.width }.roundToPx() } + selectedTab
                val maxOffset = totalWidth - scrollState.scrollMeasure.maxValue
                // The offset is the tab's left edge minus half of maxOffset, plus half the tab
                // width, clamped to [0, totalWidth - maxOffset]. With the tabs above, totalWidth
                // is 212; a scroll max of 12 gives maxOffset 200. Index 1 then gives 116 - (100 -
                // 40) = 56, which is clamped to 12.
                val newScrollOffset = (with(density) { layoutItem.left.roundToPx() } -
                        (maxOffset / 2 - with(density) { layoutItem.width.roundToPx() } / 2)).coerceIn(
                    0,
                    (totalWidth - maxOffset).coerceAtLeast(0)
                )
                // The animation is launched in the state's scope only when the target differs from
                // the current scroll value.
                if (scrollState.scrollMeasure.value != newScrollOffset) {
                    scrollState.scope.launch {
                        scrollState.scrollMeasure.animateScrollTo(newScrollOffset)
                    }
                }
            }
        }
    }
}
