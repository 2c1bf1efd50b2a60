/*
 * Acts as the measure function of a subcompose layout. It reports a layout as large as the maximum
 * width and height and hands placement to a SubcomposeContentLambda. The slots, content, options
 * and flag are only passed on, together with the scope and the derived sizes.
 */
package talnolor

import androidx.compose.runtime.Composer
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints

internal class SubcomposeLayoutLambda(
    val firstOption: Int,
    val secondOption: Int,
    val firstSlot: Function2<Composer, Int, Unit>,
    val secondSlot: Function2<Composer, Int, Unit>,
    val thirdSlot: Function2<Composer, Int, Unit>,
    val fourthSlot: Function2<Composer, Int, Unit>,
    val content: Function3<ContentScope, Composer, Int, Unit>,
    val flag: Boolean,
) : Function2<SubcomposeMeasureScope, Constraints, MeasureResult> {
    override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {
        // Both sizes come from the maxima, so the layout takes all the space it is allowed
        // whatever the minimum is.
        val maxWidth = constraints.maxWidth
        val maxHeight = constraints.maxHeight
        // Same bounds, but without the minimum size
        val firstPassConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // Placement is deferred: the block captures the scope and slots and runs later, when the
        // layout is placed.
        return scope.layout(
            maxWidth,
            maxHeight,
            placementBlock = SubcomposeContentLambda(
                scope,
                firstSlot,
                secondSlot,
                thirdSlot,
                firstOption,
                maxWidth,
                flag,
                maxHeight,
                firstPassConstraints,
                fourthSlot,
                secondOption,
                content,
            )
        )
    }
}
