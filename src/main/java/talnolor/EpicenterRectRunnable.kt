/*
 * Runnable that writes the anchor view's on-screen bounds into the shared lastInEpicenterRect
 * through TransitionImpl.getBoundsOnScreen.
 */
package talnolor

import android.graphics.Rect
import android.view.View

class EpicenterRectRunnable(
    private val impl: TransitionImpl,
    private val anchorView: View,
    private val lastInEpicenterRect: Rect
) : Runnable {
    override fun run() {
        TransitionImpl.getBoundsOnScreen(anchorView, lastInEpicenterRect)
    }
}
