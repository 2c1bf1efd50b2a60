/*
 * Computes horizontal correction offsets for ellipsized lines. One case covers left-to-right lines
 * whose left edge is negative. The other covers right-to-left lines whose right edge goes past the
 * layout width. Each returns 0 when the line has no ellipsis or fails the direction or overflow
 * check.
 */
package talnolor

import android.graphics.Paint
import android.text.Layout
import kotlin.math.abs

fun Layout.leftEllipsisOffset(line: Int, paint: Paint): Float {
    val lineLeft = getLineLeft(line)
    return if (getEllipsisCount(line) > 0 &&
        getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT &&
        lineLeft < 0
    ) {
        val start = getLineStart(line)
        // left is the x of the ellipsis start, measured from the line's left edge; adding the
        // width of the ellipsis glyph gives end.
        val left = getPrimaryHorizontal(start + getEllipsisStart(line)) - lineLeft
        val end = left + paint.measureText("…")
        val starPosition = width - end
        // Example: lineLeft -20, ellipsis start at x 80 gives left 100; with an ellipsis 10 wide,
        // end is 110; with width 200, starPosition is 90; the result is 110, or 65 when centered.
        when (getParagraphAlignment(line)) {
            Layout.Alignment.ALIGN_CENTER -> abs(lineLeft) + starPosition / 2
            else -> abs(lineLeft) + starPosition
        }
    } else {
        0f
    }
}

fun Layout.rightEllipsisOffset(line: Int, paint: Paint): Float {
    return if (getEllipsisCount(line) > 0 &&
        getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT &&
        width < getLineRight(line)
    ) {
        val start = getLineStart(line)
        // right is the distance from the ellipsis start to the line's right edge; end adds the
        // width of the ellipsis glyph.
        val right = (getLineRight(line)
                - getPrimaryHorizontal(start + getEllipsisStart(line)))
        val end = right + paint.measureText("…")
        // Example: width 200, lineRight 230, ellipsis start at x 150 gives right 80 and end 90, so
        // end1 is -30 and startPosition is 110; the result is -140, or -85 when centered.
        val starPosition = when (getParagraphAlignment(line)) {
            Layout.Alignment.ALIGN_CENTER -> {
                val end1 = width - getLineRight(line)
                val startPosition = width - end
                end1 - startPosition / 2
            }
            else -> {
                val end1 = width - getLineRight(line)
                val startPosition = width - end
                end1 - startPosition
            }
        }
        starPosition
    } else {
        0f
    }
}
