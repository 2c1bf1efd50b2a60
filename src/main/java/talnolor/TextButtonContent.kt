/*
 * Stores arguments for FormInputAction and passes them to it when invoked. The changed argument of
 * invoke is not used.
 */
package talnolor

import androidx.compose.runtime.Composer

class TextButtonContent constructor(
    val state: ImageSource,
    val width: Float,
    val height: Float,
    val label: String,
    val onClick: () -> Unit,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Bit 1 is set on the stored flags before they go through updateChangedFlags.
        FormInputAction(state, width, height, label, onClick, composer, updateChangedFlags(changedFlags or 1), defaultFlags)
    }
}
