/*
 * Holds the scroll position and limit as functions, which toString calls, so it prints their
 * current values.
 */
package talnolor

class ScrollAxisRange(
    val value: () -> Float,
    val maxValue: () -> Float,
    val reverseScrolling: Boolean
) {
    override fun toString(): String {
        return "ScrollAxisRange(value=${value()}, " +
                "maxValue=${maxValue()}, reverseScrolling=$reverseScrolling)"
    }
}
