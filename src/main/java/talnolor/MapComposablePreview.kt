/*
 * Supplies a preview entry that renders MapScreenUi.MapScreen with the given fragment manager.
 * Clicking the rendered map runs a MapPreviewClickAction built from the current Android context.
 */
package talnolor

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentManager

class MapComposablePreview(val fragmentManager: FragmentManager) : PreviewItem() {
    override val title: String
        get() = "Preview MapScreen as Composable"

    override val content: Function2<Composer, Int, Unit>
        get() = rb0.c(778337995, { composer: Composer, changed: Int ->
            if ((changed and 11) == 2 && composer.skipping) {
                // When the changed bits masked with 11 equal 2 and the composer is skipping,
                // nothing this content reads has changed, so the group is skipped rather than
                // recomposed.
                composer.skipToGroupEnd()
            } else {
                // The context comes from the composition and is needed to build the click action.
                val context = composer.consume(LocalContext)
                MapScreenUi.MapScreen(
                    androidx.compose.foundation.layout.e.e(
                        androidx.compose.foundation.layout.e.f(Modifier, 150f)
                    ).clickable(onClick = MapPreviewClickAction(context)),
                    fragmentManager,
                    null,
                    0,
                    false,
                    false,
                    null,
                    true,
                    null,
                    false,
                    false,
                    null,
                    composer,
                    12582976,
                    0,
                    3964
                )
            }
        }, true)
}
