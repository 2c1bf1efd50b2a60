/*
 * Passes the content together with a LocalMapPaddingProvider binding to the given MapState2 into
 * wi0.a, unless recomposition can be skipped.
 */
package talnolor

import androidx.compose.runtime.Composer

class PreviewCompositionLambda(
    private val state: MapState2,
    private val content: (Composer, Int) -> Unit,
    private val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if (changed and 0xb == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Example: changedFlags 0x80000 shifted right by 15 is 0x10, masked with 0x70 it stays
            // 0x10, and or 8 gives 0x18.
            wi0.a(
                arrayOf(LocalMapPaddingProvider.provides(state)),
                content,
                composer,
                changedFlags shr 15 and 0x70 or 8,
            )
        }
    }
}
