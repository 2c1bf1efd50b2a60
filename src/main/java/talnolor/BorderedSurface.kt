/*
 * Draws content inside a Box filled with a background colour, and provides a content colour and
 * the current border width to everything composed inside it. Adding Dp(0.0f) leaves the inherited
 * width unchanged, so nested surfaces see the same value, which is zero dp by default.
 */
package talnolor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun BorderedSurface(
    modifier: Modifier,
    color: Color,
    contentColor: Color,
    content: @Composable () -> Unit
) {
    val absoluteBorderWidth = LocalBorderWidth.current + Dp(0.0f)
    CompositionLocalProvider(
        LocalContentColor provides contentColor,
        LocalBorderWidth provides absoluteBorderWidth
    ) {
        // propagateMinConstraints passes the box's minimum size on to the content.
        Box(modifier = modifier.background(color), propagateMinConstraints = true) {
            content()
        }
    }
}

val LocalBorderWidth = staticCompositionLocalOf { Dp(0.0f) }
