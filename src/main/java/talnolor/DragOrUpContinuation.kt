/*
 * Holds what DraggableGestures.onDragOrUp keeps across a suspension: the start and end callbacks,
 * the pointer positions, and a shared timestamp cell. It also holds the label and result used to
 * resume the call.
 */
package talnolor

import kotlin.jvm.internal.Ref

@CoroutineDebugInfo(c = "androidx.compose.foundation.gestures.DraggableKt", f = "Draggable.kt", l = [592], m = "onDragOrUp-Axegvzg")
class DragOrUpContinuation protected constructor() : ContinuationBase(null) {

    var onStart: Function1<*, *>? = null

    var onEnd: Function1<*, *>? = null

    var downPosition: DragPointer? = null

    var lastPosition: DragPointer? = null

    /**
     * A LongRef is a mutable long holder, so updates made through it persist across suspensions.
     */
    var lastTimestamp: Ref.LongRef? = null

    var suspendResult: Any? = null

    var stateLabel: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.suspendResult = result
        // the high bit marks that the suspended call is being resumed
        this.stateLabel = stateLabel or Integer.MIN_VALUE

        // Resumption re-enters onDragOrUp, passing this object as its continuation.
        return DraggableGestures.onDragOrUp(null, null, 0L, null, this)
    }
}
