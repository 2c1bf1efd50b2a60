/*
 * Draws the scope's content clipped to a horizontal band. The band's span comes from the
 * indicator's packed width, the shape's start inset and the border width, and it is mirrored from
 * the right edge in one layout direction.
 */
package talnolor

import kotlin.math.max

public class RoundedIndicatorDrawer(val indicatorSize: Long, val shape: IndicatorShape) : (DrawingScope) -> Unit {
    override fun invoke(scope: DrawingScope) {
        val indicatorSize = indicatorSize
        // The negated comparison also sends a NaN width here, drawing the content with no clip.
        if (!(PackedSize.width(indicatorSize) > 0.0f)) {
            scope.drawContent()
            return
        }

        val borderWidthPx = scope.toPx(IndicatorDefaults.borderWidth)
        val tabWidth = scope.toPx(shape.startInset(scope.layoutDirection))
        val tabStartStailPx = tabWidth - borderWidthPx
        // Example: width 40, start inset 12, border 2 gives a tail of 10 and a span end of 40 + 10
        // + 4 = 54.
        val tabStartSpx = PackedSize.width(indicatorSize) + tabStartStailPx + borderWidthPx * 2

        // For the direction at index 1 the band is measured from the right: with a scope width of
        // 200 and the example above, it runs from 146 to 190 instead of from 10 to 54.
        val startX = if (scope.layoutDirection == LayoutDirectionType.values()[1]) {
            PackedSize.width(scope.size()) - tabStartSpx
        } else {
            max(0.0f, tabStartStailPx)
        }

        val endX = if (scope.layoutDirection == LayoutDirectionType.values()[1]) {
            PackedSize.width(scope.size()) - max(0.0f, tabStartStailPx)
        } else {
            tabStartSpx
        }

        val lineWidthPx = PackedSize.height(indicatorSize)
        // The clip spans half the indicator height above and below zero.
        val y = lineWidthPx / 2

        // The save and restore confine the clip to this drawContent call, and the size read
        // beforehand is put back afterwards.
        val canvas = scope.drawContext()
        val count = canvas.size()
        canvas.canvas().save()
        canvas.transform.clipRect(startX, -y, endX, y, 0)
        scope.drawContent()
        canvas.canvas().restore()
        canvas.setSize(count)
    }
}
