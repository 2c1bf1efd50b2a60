package talnolor

import android.view.ViewTreeObserver
import androidx.compose.ui.platform.AndroidComposeView

/**
 * Leitet Änderungen des Touch-Modus als Eingabemodus an das [AndroidComposeView] weiter.
 */
private class TouchModeListener(private val view: AndroidComposeView) : ViewTreeObserver.OnTouchModeChangeListener {
    /**
     * Touch mode is passed as 1, any other input mode as 2.
     */
    override fun onTouchModeChanged(isInTouchMode: Boolean) {
        view.l0.state.value = TouchMode(if (isInTouchMode) 1 else 2)
    }
}
