package talnolor

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Applies an absolute letter spacing, converted to em units of the current scaled text size.
 */
class LetterSpacingSpan2(val spacing: Float) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        val scaledTextSize = textPaint.textSize * textPaint.textScaleX
        // letterSpacing is in ems, so spacing 2 at text size 20 and scaleX 1 gives 0.1. A zero
        // size is skipped to avoid dividing by zero.
        if (scaledTextSize != 0f) textPaint.letterSpacing = spacing / scaledTextSize
    }

    override fun updateDrawState(textPaint: TextPaint) {
        val scaledTextSize = textPaint.textSize * textPaint.textScaleX
        if (scaledTextSize != 0f) textPaint.letterSpacing = spacing / scaledTextSize
    }
}
