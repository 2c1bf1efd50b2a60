/*
 * Each function wraps a Modifier in a style object and passes it, with a fixed key and true, to
 * ComposeLambdas.create.
 */
package talnolor

import androidx.compose.ui.Modifier

fun createContentOverlay(modifier: Modifier) =
    ComposeLambdas.create(-55743822, ContentOverlayStyle(modifier), true)

fun createBackgroundContent(modifier: Modifier) =
    ComposeLambdas.create(-1586257396, BackgroundContentStyle(modifier), true)
