/*
 * Hosts a map screen inside Compose. The lambda given to NxtFragmentContainer builds a
 * MapScreenFragment from these parameters, hands it to onFragmentReady and then adds it under the
 * container id it receives.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentManager

@Composable
fun FragmentContainer(
    modifier: Modifier = Modifier,
    fragmentManager: FragmentManager,
    tag: String = "default",
    containerId: Int = 0,
    shouldShowMapLabels: Boolean = true,
    shouldShowCompass: Boolean = true,
    preferredLanguage: String? = null,
    shouldShowScaleBar: Boolean = false,
    mapConfig: Int? = null,
    showMapLabels: Boolean = true,
    showCompass: Boolean = false,
    onFragmentReady: (MapScreenFragment) -> Unit = {},
) {
    NxtFragmentContainer(modifier, fragmentManager) { id ->
        val fragment = MapScreenFragment.newInstance(
            containerId,
            mapConfig,
            tag,
            preferredLanguage,
            shouldShowMapLabels,
            shouldShowCompass,
            shouldShowScaleBar,
            showMapLabels,
            true,
            showCompass,
        )
        // The callback runs before add, so the fragment it receives is not attached yet.
        onFragmentReady(fragment)
        add(id, fragment)
    }
}
