/*
 * Lays out every child at the same top-left point inside the padding, so children overlap.
 * onMeasure first measures each child against the parent's size minus padding, then sizes itself:
 * under AT_MOST it wraps the largest child, otherwise it takes the size from the parent's spec.
 */
package de.talnolor.maps.flyout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import talnolor.ChildViewIterator

class FlyoutExpandedContentContainer
constructor(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    // The l, t, r and b bounds are ignored; each child keeps its measured size and starts at the
    // padding corner.
    protected override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (child in ChildViewIterator(this)) {
            child.layout(paddingLeft, paddingTop, paddingLeft + child.measuredWidth, paddingTop + child.measuredHeight)
        }
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Total horizontal padding, used both to shrink the child specs and to add back onto the
        // final size.
        val width = paddingRight + paddingLeft
        val height = paddingBottom + paddingTop
        for (index in 0 until childCount) {
            val child = getChildAt(index) ?: throw IndexOutOfBoundsException()
            child.measure(
                    childMeasureSpec(widthMeasureSpec, child.layoutParams.width, width),
                    childMeasureSpec(heightMeasureSpec, child.layoutParams.height, height)
            )
        }
        // Example: AT_MOST with children 120 and 200 wide and padding 10 on each side gives 200 +
        // 20 = 220; with no children maxOrNull is null, so the result is just the padding.
        val measuredWidth = (if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            (0 until childCount)
                    .map { index ->
                        (getChildAt(index) ?: throw IndexOutOfBoundsException()).measuredWidth
                    }
                    .maxOrNull() ?: 0
        } else {
            // For EXACTLY 500 with padding 20 this is 480, and adding the padding back yields
            // exactly 500.
            MeasureSpec.getSize(widthMeasureSpec) - width
        }) + width
        val measuredHeight = (if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            (0 until childCount)
                    .map { index ->
                        (getChildAt(index) ?: throw IndexOutOfBoundsException()).measuredHeight
                    }
                    .maxOrNull() ?: 0
        } else {
            MeasureSpec.getSize(heightMeasureSpec) - height
        }) + height
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    companion object {
        @JvmStatic
        private fun childMeasureSpec(parentMeasureSpec: Int, dimension: Int, padding: Int): Int {
            val size = MeasureSpec.getSize(parentMeasureSpec) - padding
            return when (dimension) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> {
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
                }
                ViewGroup.LayoutParams.MATCH_PARENT -> {
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                }
                else -> {
                    MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY)
                }
            }
        }
    }
}
