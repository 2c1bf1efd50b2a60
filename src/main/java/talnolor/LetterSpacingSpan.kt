/*
 * Applies a fixed letter spacing to spanned text, setting it on the paint for both measuring and
 * drawing so that layout and rendering agree.
 */
package talnolor

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class LetterSpacingSpan(@kotlin.jvm.JvmField val letterSpacing: Float) : MetricAffectingSpan() {
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.letterSpacing = letterSpacing
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.letterSpacing = letterSpacing
    }
}
