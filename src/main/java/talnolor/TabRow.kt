/*
 * Two tab-row layouts built on SubcomposeLayout. TabRow measures each tab at its own width, at
 * least TabRowHeight, inside a horizontally scrolling row padded by spacing. ScrollableTabRow
 * splits the available width equally among its tabs. Both subcompose in a fixed slot order of
 * tabs, then divider, then indicator, so the indicator receives the LayoutItem positions worked
 * out from the tabs. After each placement pass, TabRow also passes those positions and the
 * selected index to a remembered TabRowScroller.
 */
package talnolor

import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Used only as the minimum width of each tab in TabRow, not as a height.
 */
private val TabRowHeight = 90.dp

/**
 * Default padding at each horizontal end of TabRow.
 */
private val TabIndicatorHeight = 52.dp

/**
 * Shared 250 ms Dp tween with standard easing, visible within the module.
 */
internal val TabAnimationSpec = tween<Dp>(durationMillis = 250, easing = EasingCurves.Standard)

/**
 * Horizontally scrollable tab row
 * @param selectedIndex index of the selected tab
 * @param modifier modifier
 * @param containerColor color of background
 * @param contentColor color of tab
 * @param spacing space at the start and the end of the row
 * @param indicator indicator of tab row
 * @param divider row divider
 * @param tabs tabs of tab row
 */
@Composable
public fun TabRow(
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    containerColor: Color = ComposeDefaults.containerColor(),
    contentColor: Color = ComposeDefaults.contentColor(),
    spacing: Dp = TabIndicatorHeight,
    indicator: @Composable (List<LayoutItem>) -> Unit = {
        TabIndicatorDefaults.drawIndicator(modifier = Modifier.tabIndicatorOffset(it[selectedIndex]))
    },
    divider: @Composable () -> Unit = TabDefaults.Divider,
    tabs: @Composable () -> Unit,
) {
    Surface(modifier = modifier, color = containerColor, contentColor = contentColor) {
        val scrollState = rememberScrollState()
        val coroutineScope = rememberCoroutineScope()
        // Keyed on both objects, so the scroller is rebuilt only when the scroll state or the
        // scope instance changes.
        val tabScroller = remember(scrollState, coroutineScope) {
            TabRowScroller(scrollState, coroutineScope)
        }
        // horizontalScroll lets the row grow wider than the viewport, and wrapContentSize keeps a
        // narrower row aligned at the start.
        SubcomposeLayout(
            Modifier
                .fillMaxWidth()
                .wrapContentSize(align = Alignment.CenterStart)
                .horizontalScroll(scrollState)
                .selectableGroup()
                .clipToBounds()
        ) { constraints ->
            // each tab is at least TabRowHeight wide, the row is padded by spacing on both ends
            val minTabWidth = TabRowHeight.roundToPx()
            val spacingPx = spacing.roundToPx()
            // Slot 0 holds the tabs; only the minimum width is raised, so a tab with a longer
            // label still measures wider.
            val tabPlaceables = subcompose(0, tabs).map {
                it.measure(constraints.copy(minWidth = minTabWidth))
            }
            // Total width is both paddings plus every tab width. For example, spacing 52 px with
            // tabs of 90 and 120 px gives 52*2+90+120 = 314.
            var layoutWidth = spacingPx * 2
            var layoutHeight = 0
            tabPlaceables.forEach {
                layoutWidth += it.width
                layoutHeight = maxOf(layoutHeight, it.height)
            }

            layout(layoutWidth, layoutHeight) {
                val tabPositions = mutableListOf<LayoutItem>()
                // Tabs start after the leading padding and their positions are recorded in dp; in
                // the example above the tabs sit at 52 and 142.
                var left = spacingPx
                tabPlaceables.forEach {
                    it.placeRelative(left, 0)
                    tabPositions.add(LayoutItem(left.toDp(), it.width.toDp()))
                    left += it.width
                }
                // The divider is forced to the full row width, padding included, and aligned to
                // the bottom edge.
                subcompose(1, divider).forEach {
                    val dividerPlaceable = it.measure(
                        constraints.copy(
                            minHeight = 0,
                            minWidth = layoutWidth,
                            maxWidth = layoutWidth,
                        )
                    )
                    dividerPlaceable.placeRelative(0, layoutHeight - dividerPlaceable.height)
                }
                // The indicator is subcomposed last because it reads tabPositions, which is filled
                // only while the tabs are placed; it then gets the whole row as a fixed size.
                subcompose(2) { indicator(tabPositions) }.forEach {
                    it.measure(Constraints.fixed(layoutWidth, layoutHeight)).placeRelative(0, 0)
                }
                // Runs on every placement pass, so the scroller always sees the current positions
                // and selection.
                tabScroller.onLaidOut(this@SubcomposeLayout, spacingPx, tabPositions, selectedIndex)
            }
        }
    }
}

/**
 * Fixed-width variant: each tab gets an equal share of the incoming maximum width and nothing
 * scrolls.
 */
@Composable
internal fun ScrollableTabRow(
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    containerColor: Color = ComposeDefaults.containerColor(),
    contentColor: Color = ComposeDefaults.contentColor(),
    indicator: @Composable (List<LayoutItem>) -> Unit = {
        if (selectedIndex < it.size) {
            // Drawn only while selectedIndex is below the tab count, so a selection past the end
            // shows no indicator.
            TabIndicatorDefaults.drawIndicator(modifier = Modifier.tabIndicatorOffset(it[selectedIndex]))
        }
    },
    divider: @Composable () -> Unit = TabDefaults.ScrollableDivider,
    tabs: @Composable () -> Unit,
) {
    // The selectable group is applied to the surface here rather than to the inner layout.
    Surface(modifier = modifier.selectableGroup(), color = containerColor, contentColor = contentColor) {
        SubcomposeLayout(Modifier.fillMaxWidth()) { constraints ->
            val tabsWidth = constraints.maxWidth
            val tabMeasurables = subcompose(0, tabs)
            val tabCount = tabMeasurables.size
            // Integer division drops any remainder: 1000 px across 3 tabs gives 333 each and
            // leaves 1 px empty on the right. Zero tabs gives width 0 instead of dividing by zero.
            val tabWidth = if (tabCount > 0) tabsWidth / tabCount else 0
            val tabPlaceables = tabMeasurables.map {
                // Setting min and max to the same value forces every tab to exactly tabWidth.
                it.measure(constraints.copy(minWidth = tabWidth, maxWidth = tabWidth))
            }
            // With no tabs the row height is 0.
            val tabsHeight = tabPlaceables.maxOfOrNull { it.height } ?: 0
            // Positions come from index times tabWidth, so they match the placement below without
            // depending on it.
            val tabPositions = List(tabCount) { index ->
                LayoutItem((tabWidth * index).toDp(), tabWidth.toDp())
            }

            layout(tabsWidth, tabsHeight) {
                tabPlaceables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(index * tabWidth, 0)
                }
                subcompose(1, divider).forEach {
                    // The divider keeps the incoming width limits, with only the minimum height
                    // relaxed, and is placed against the bottom.
                    val dividerPlaceable = it.measure(constraints.copy(minHeight = 0))
                    dividerPlaceable.placeRelative(0, tabsHeight - dividerPlaceable.height)
                }
                // The indicator spans the whole row and offsets itself using the positions it
                // receives.
                subcompose(2) { indicator(tabPositions) }.forEach {
                    it.measure(Constraints.fixed(tabsWidth, tabsHeight)).placeRelative(0, 0)
                }
            }
        }
    }
}
