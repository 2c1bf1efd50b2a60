/*
 * Flow collector that runs the optional callback for each PressInteraction.Release it receives and
 * ignores every other value.
 */
package talnolor

import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Invokes [callback] whenever a press is released.
 */
class CallbackCollector<T>(private val callback: (() -> Unit)?) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is PressInteraction.Release) {
            callback?.invoke()
        }
    }
}
