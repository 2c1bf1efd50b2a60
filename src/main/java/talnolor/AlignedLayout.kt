/*
 * Builds measure results for layouts that are also their own intrinsic measure scope.
 * createLayoutResult packs size, alignment lines and a placement block into an AlignedLayoutResult
 * that keeps this layout for later placement. layoutWithDefaults calls LayoutScopeDefaults.prepare
 * first and passes no alignment lines.
 */
package talnolor

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable

interface AlignedLayout : IntrinsicMeasureScope {
    fun createLayoutResult(
        width: Int,
        height: Int,
        alignmentLines: Map<AlignmentLine, Int>,
        placementBlock: Placeable.PlacementScope.() -> Unit
    ): MeasureResult {
        // Passing this layout lets placement later read its layoutDirection and, when it is a
        // LookaheadCapablePlaceable, use it as one.
        return AlignedLayoutResult(width, height, alignmentLines, this, placementBlock)
    }

    companion object {
        // Layout without alignment lines
        fun AlignedLayout.layoutWithDefaults(
            width: Int,
            height: Int,
            placementBlock: Placeable.PlacementScope.() -> Unit
        ): MeasureResult {
            LayoutScopeDefaults.prepare()
            return createLayoutResult(width, height, emptyMap(), placementBlock)
        }
    }
}
