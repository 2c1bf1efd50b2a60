/*
 * Writes each focus change's isFocused flag into the shared state that gates scroll-driven top-bar
 * updates.
 */
package talnolor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class FocusStateListener(private val isFocused: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        val focused = it.isFocused
        this.isFocused.value = focused
    }
}
