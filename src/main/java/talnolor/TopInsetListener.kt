package talnolor

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

class TopInsetListener(val bannerHeight: MutableFloatState) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        // Space between the top of the banner and the bottom of its parent, or the banner's own height
        val offset = coordinates.parentLayoutCoordinates
            ?.size?.let { sizes ->
                sizes.height.takeIf { coordinates.size.height != 0 }
                    ?.let {
                        // Parent height minus the banner's window top, for example 2000 − 1850 =
                        // 150.
                        it - coordinates
                            .boundsInWindow()
                            .top
                    }
            }
            ?: coordinates.size
                .height
                .toFloat()
        // With no parent this is the banner's own height, and a zero-height banner gives 0.
        bannerHeight.floatValue = offset
    }
}
