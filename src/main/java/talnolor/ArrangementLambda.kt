/*
 * Adapts a Compose horizontal arrangement to a five-argument function that takes total size, child
 * sizes, layout direction, density and an output array for child positions.
 */
package talnolor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class ArrangementLambda(
    val arrangement: Arrangement.Horizontal
) : kotlin.jvm.functions.Function5<Int, IntArray, LayoutDirection, Density, @kotlin.ParameterName(name = "outPositions") IntArray, Unit> {

    override fun invoke(totalSize: Int, size: IntArray, layoutDirection: LayoutDirection, density: Density, outPosition: IntArray) {
        // arrange is an extension on Density declared inside the arrangement, hence the with
        // block; results are written into outPosition, not returned.
        with(arrangement) { density.arrange(totalSize, size, layoutDirection, outPosition) }
    }
}
