/*
 * RippleDrawable with a black ripple colour, whose mask is a white ColorDrawable when bounded and
 * absent otherwise.
 */
package talnolor

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable

class ProjectedRippleDrawable(private val bounded: Boolean) :
  RippleDrawable(
    ColorStateList.valueOf(Color.BLACK),
    null,
    if (bounded) {
      ColorDrawable(Color.WHITE)
    } else {
      null
    }
  ) {

  private var rippleTracker: n80? = null

  private var radius: Int? = null

  private var projected = false

  // For unbounded ripples, isProjected reports true only while the superclass computes the dirty
  // bounds, and false at all other times.
  override fun getDirtyBounds(): Rect {
    if (!bounded) {
      projected = true
    }
    val bounds = super.getDirtyBounds()
    projected = false
    return bounds
  }

  override fun isProjected(): Boolean {
    return projected
  }

  object RippleRadiusSetter {

    /**
     * Sets the radius on any RippleDrawable passed in, not only this class.
     */
    fun setRadius(ripple: RippleDrawable, radius: Int) {
      ripple.radius = radius
    }
  }
}
