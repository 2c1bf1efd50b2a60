package talnolor

import androidx.compose.foundation.MutatePriority

/**
 * Links drag gestures to the scroll logic held by [scrollLogic].
 */
private class DragScrollHandler(scrollLogic: mz5) : kr1, sq1 {
    private val scrollLogic: z78<ap7> = scrollLogic
    private var scrollPriority: no7 = androidx.compose.foundation.gestures.a.b

    override suspend fun a(block: suspend sq1.() -> Unit) {
        // Drags run at UserInput priority while block executes.
        scrollLogic.value.d.e(MutatePriority.UserInput) {
            // keep the active scroll scope so that drag deltas are dispatched through it
            scrollPriority = this
            block(this@DragScrollHandler)
        }
    }

    /**
     * Before the first a() call, scrollPriority still holds its initial default.
     */
    override fun b(delta: Float) {
        scrollLogic.value.run { a(scrollPriority, e(delta), 1) }
    }
}
