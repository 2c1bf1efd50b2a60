/*
 * Draw step that draws the layout's own content first and then paints the outline's path with the
 * brush on top of it.
 */
package talnolor

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class DrawContentLambda(
    val pendingRequest: Outline.Generic,
    val strokeColor: Brush,
) : (ContentDrawScope) -> Unit {
    override fun invoke(e: ContentDrawScope) {
        e.drawContent()
        e.drawPath(pendingRequest.path, strokeColor)
    }
}
