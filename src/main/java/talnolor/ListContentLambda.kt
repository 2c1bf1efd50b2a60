/*
 * Adapts a composable list content function to the (Composer, Int) shape, with fixed items, and
 * skips the work when recomposition can be skipped.
 */
package talnolor

import androidx.compose.runtime.Composer

class ListContentLambda(
    private val content: (List<LayoutItem>, Composer, Int) -> Unit,
    private val items: List<LayoutItem>,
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
            // Example: changedFlags 0x10000 shifted right by 12 is 0x10, masked with 0x70 it stays
            // 0x10, and or 8 gives 0x18.
            content(items, composer, changedFlags shr 12 and 0x70 or 8)
        }
    }
}
