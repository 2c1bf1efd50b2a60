/*
 * Hosts a ComposeView filling a FrameLayout and reports a flyout state held in Compose mutable
 * state, so composition that reads it recomposes whenever setState changes it.
 */
package de.talnolor.map.screen

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import talnolor.FlyoutState
import talnolor.FlyoutStateProvider

class ComposeFlyout(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs, 0), FlyoutStateProvider {
    @JvmField
    val composeView: ComposeView = ComposeView(context).apply {
        // The composition is disposed when the view leaves the window or is released from a
        // pooling container.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
    }

    /**
     * Starts HIDDEN until setState is called.
     */
    @JvmField
    val stateHolder: MutableState<FlyoutState> = mutableStateOf(FlyoutState.HIDDEN)
    val currentState: FlyoutState
        get() = stateHolder.value

    override val state: FlyoutState
        get() = currentState

    fun setState(newState: FlyoutState) {
        stateHolder.value = newState
    }

    @JvmField
    val pendingViews: ArrayList<Any> = ArrayList()

    init {
        // Runs after the property initializers, so composeView already exists here.
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
