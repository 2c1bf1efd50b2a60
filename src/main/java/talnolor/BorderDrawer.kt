/*
 * A content draw function that draws the content first and then a border over it in one of three
 * ways. With useBrush it draws a round rect filling the whole size. Otherwise it draws either a
 * round rect clipped to a ring of width inset, or a round rect at offsetX with size offsetY in the
 * shape style.
 */
package talnolor

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect

class BorderDrawer(
    private val useBrush: Boolean,
    private val brush: Brush,
    private val brushSize: CornerRadius,
    private val threshold: Float,
    private val inset: Float,
    private val offsetX: Offset,
    private val offsetY: Size,
    private val shape: Stroke
) : (ContentDrawScope) -> Unit {

    override fun invoke(drawScope: ContentDrawScope) {
        with(drawScope) {
            drawContent()
            if (useBrush) {
                drawRoundRect(brush = brush, cornerRadius = brushSize)
            } else {
                // Example: a corner x of 4 below a threshold of 8, with inset 2 on a 100 by 50
                // area, clips out (2,2)-(98,48) with ClipOp.Difference, so only a 2 px edge is
                // painted.
                if (brushSize.x < threshold) {
                    val insetLeft = inset
                    val insetTop = inset
                    val insetRight = size.width - inset
                    val insetBottom = size.height - inset
                    val brush = brush
                    val brushSize = brushSize
                    // Draw only outside the inset area
                    clipRect(insetLeft, insetTop, insetRight, insetBottom, ClipOp.Difference) {
                        drawRoundRect(brush = brush, cornerRadius = brushSize)
                    }
                } else {
                    drawRoundRect(
                        brush = brush,
                        topLeft = offsetX,
                        size = offsetY,
                        cornerRadius = shrinkCornerRadius(threshold, brushSize),
                        style = shape
                    )
                }
            }
        }
    }
}
