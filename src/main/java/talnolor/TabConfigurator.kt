/*
 * Provides a TabLayoutMediator tab configuration strategy that sets nothing on any tab, plus a
 * static helper that creates a Compose mutable color state.
 */
package talnolor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal class TabConfigurator(): TabLayoutMediator.TabConfigurationStrategy {
    companion object {
        @JvmStatic
        fun colorStateOf(color: Color, policy: SnapshotMutationPolicy<Color>): MutableState<Color> {
            val value = color
            return structuralEqualityPolicy<Color>().let {
                // The returned state starts at color and uses the caller's policy to decide
                // whether a write counts as a change.
                mutableStateOf(value, policy)
            }
        }
    }

    /**
     * Nothing is set on the tab, whatever its position.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    }
}
