/*
 * Modifier node that turns pointer enter and exit events into hover interactions on an interaction
 * source. Enter and Exit events seen on the Main pass launch emitEnter or emitExit. The
 * currentHoverInteraction field pairs each Exit with the Enter it ends, and it blocks a second
 * Enter while one is active. Cancelling pointer input or detaching the node ends any open hover.
 */
package talnolor

import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.launch

class HoverableNode(
    @JvmField var interactionSource: MutableInteractionSource
) : Modifier.Node(), PointerInputModifierNode {

    @JvmField
    var currentHoverInteraction: HoverInteraction.Enter? = null

    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        // Only the Main pass reacts, so each event is handled once instead of once per pass.
        if (pass == PointerEventPass.Main) {
            when (pointerEvent.type) {
                PointerEventType.Enter -> {
                    coroutineScope.launch {
                        emitEnter()
                    }
                }
                PointerEventType.Exit -> {
                    coroutineScope.launch {
                        emitExit()
                    }
                }
            }
        }
    }

    suspend fun emitEnter() {
        // An Enter that comes while already hovering is ignored, so no two Enters are ever open at
        // once.
        if (currentHoverInteraction == null) {
            val interaction = HoverInteraction.Enter()
            interactionSource.emit(interaction)
            currentHoverInteraction = interaction
        }
    }

    suspend fun emitExit() {
        // With no open Enter this does nothing, so an Exit without a matching Enter is never
        // emitted.
        currentHoverInteraction?.let { oldValue ->
            val interaction = HoverInteraction.Exit(oldValue)
            interactionSource.emit(interaction)
            currentHoverInteraction = null
        }
    }

    override fun onCancelPointerInput() {
        disposeHover()
    }

    override fun onDetach() {
        disposeHover()
    }

    /**
     * Uses non-suspending tryEmit because both callers are plain functions. The field is cleared
     * even if tryEmit does not deliver the event.
     */
    fun disposeHover() {
        currentHoverInteraction?.let { oldValue ->
            val interaction = HoverInteraction.Exit(oldValue)
            interactionSource.tryEmit(interaction)
            currentHoverInteraction = null
        }
    }
}
