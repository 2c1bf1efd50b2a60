/*
 * Composable lambda that always returns null. It is showVariants' default painter provider.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

object NullLabelProvider {
    @JvmStatic
    val instance: @Composable () -> Painter? = {
        null
    }
}
