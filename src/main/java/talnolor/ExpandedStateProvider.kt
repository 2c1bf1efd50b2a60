/*
 * Supplies a new Compose Boolean state starting at false; Section uses it to initialise its
 * expanded flag.
 */
package talnolor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ExpandedStateProvider: () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
