/*
 * Measures a scrollable tab row inside a subcompose layout. Every tab is composed, and the tallest
 * intrinsic height becomes the row height. Each tab is then measured at that height and at least
 * the minimum tab width. The row width is the sum of the tab widths plus edge padding on both
 * sides. Placement, including the divider and indicator, is left to TabsPlacement, which receives
 * these measurements.
 */
package talnolor

class TabsLayoutLambda(
    private val edgePadding: Float,
    private val tabs: (ComposeContext, Int) -> Unit,
    private val divider: (ComposeContext, Int) -> Unit,
    private val scrollableTabState: ScrollableTabState,
    private val selectedTabIndex: Int,
    private val indicator: (List<TabPositionInfo>, ComposeContext, Int) -> Unit,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as SubcomposeLayoutScope
        val constraints = (p2 as LayoutConstraints).value

        val minTabWidthPx = scope.roundToPx(TabLayoutDimensions.minTabWidth)
        val edgePaddingPx = scope.roundToPx(edgePadding)

        val composed: Iterable<MeasurableChild> = scope.subcompose(SlotType.Tabs, tabs)

        // Asks each tab's height with unbounded width; tabs of 40 and 48 px give a row of 48.
        val maxHeight = composed.fold(0) { height, measurable ->
            Math.max(height, measurable.maxIntrinsicHeight(Int.MAX_VALUE))
        }

        val childConstraints = LayoutConstraints.copy(constraints, minTabWidthPx, 0, maxHeight, maxHeight, 2)

        val placeables = composed.map {
            it.measure(childConstraints)
        }

        // Example: edge padding of 52 px and tabs 90 and 120 px wide give 52 * 2 + 210 = 314.
        val totalWidth = (edgePaddingPx * 2) + placeables.sumOf { it.width }

        return LayoutResults.layout(
            scope,
            totalWidth,
            maxHeight,
            TabsPlacement(
                edgePaddingPx,
                placeables,
                scope,
                divider,
                scrollableTabState,
                selectedTabIndex,
                constraints,
                totalWidth,
                maxHeight,
                indicator,
                changed
            )
        )
    }
}
