/*
 * Records each mask change in the view's state, then relays it to any overlay.
 */
package talnolor

class MapMaskListener2(
	private val owner: MapView
) : MapTouchListener {
	override fun onMaskChanged(value: MapMask) {
		owner.state.mask.value = value

		owner.overlay?.let {
			it.maskListener.onMaskChanged(value)
		}
	}
}
