/*
 * Holds a finished measurement and waits until placeChildren to run the stored placement block.
 * That block runs through PlacementScope with this result's width and the layout's direction, so
 * relative placements can be mirrored in right-to-left layouts.
 */
package talnolor

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LookaheadCapablePlaceable

class AlignedLayoutResult(
    override val width: Int,
    override val height: Int,
    override val alignmentLines: Map<AlignmentLine, Int>,
    private val layout: AlignedLayout,
    private val placementBlock: Placeable.PlacementScope.() -> Unit
) : MeasureResult {
    override fun placeChildren() {
        // The as? cast gives null instead of throwing when the layout is not a
        // LookaheadCapablePlaceable.
        Placeable.PlacementScope.executeWithRtlMirroringValues(
            width,
            layout.layoutDirection,
            layout as? LookaheadCapablePlaceable,
            placementBlock
        )
    }
}
