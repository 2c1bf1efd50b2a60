/*
 * Shared composable lambda that always returns a null painter. It is showSizes' default provider.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

object NullIconProvider {
    @JvmStatic
    val instance: @Composable () -> Painter? = {
        null
    }
}
