/*
 * Observer whose kind picks the behaviour: kind 0 hands each LocationViewModel to a LocationView,
 * and other kinds fade the flyout provider's recenter button in or out on camera events.
 */
package talnolor

import android.view.View
import android.view.ViewPropertyAnimator
import androidx.lifecycle.Observer
import de.talnolor.maps.events.CameraEvent
import de.talnolor.maps.flyout.WalkDirectionsFlyoutProvider
import de.talnolor.ui.view.LocationView

class WalkFlyoutObserver(
    private val kind: Int,
    private val target: Any,
) : Observer<Any?> {

  override fun onChanged(value: Any?) {
    when (kind) {
      0 -> {
        (target as LocationView).setViewModel(value as LocationViewModel)
      }
      else -> {
        val provider = target as WalkDirectionsFlyoutProvider
        val it = value as CameraEvent
        val center = it.center
        // A camera event without a centre leaves the button unchanged.
        if (center != null) {
          // At a different zoom the button shows. At the same zoom it shows only if followPoint
          // exists and the centre is more than 50 away on either axis; for example, an x offset of
          // 60 shows it.
          val hasCalculatedPanToOptimalLocation = if (it.zoom == provider.zoomFactor) {
            val followPoint = provider.followPoint
            if (followPoint == null) {
              false
            } else {
              Math.abs(center.x - followPoint.x) > 50 || Math.abs(center.y - followPoint.y) > 50
            }
          } else {
            true
          }
          provider.getRecenterButton()
              ?.animate()
              ?.alpha(if (hasCalculatedPanToOptimalLocation) 1f else 0f)
              ?.setListener(RecenterButtonAnimatorListener(hasCalculatedPanToOptimalLocation, provider))
              ?.start()
        }
      }
    }
  }
}
