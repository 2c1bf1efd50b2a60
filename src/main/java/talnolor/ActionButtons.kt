/*
 * Lays out one or two action buttons in a row. Both buttons are drawn through SecondaryButton,
 * which unpacks a ButtonConfig into the arguments of a content lambda chosen by the caller.
 */
package talnolor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun ActionButtonsContent(
    modifier: Modifier = Modifier,
    primaryButtonConfig: PrimaryButtonConfig,
    secondaryButton: ButtonConfig? = null,
) {
    // maxWidth comes from the constraints this box receives. The caller's modifier is applied to
    // the Row inside, not to this box.
    BoxWithConstraints {
        Row(
            modifier = modifier
                .then(
                    if (secondaryButton != null) Modifier.semantics(mergeDescendants = false) {
                        isTraversalGroup = true
                    }
                    else Modifier
                ),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The secondary button takes a third of the available width, the primary one the rest
            if (secondaryButton != null) {
                // Example: a maxWidth of 360dp gives this button 120dp, and after the 8dp gap the
                // primary button's fillMaxWidth fills the remaining 232dp.
                SecondaryButton(
                    config = secondaryButton,
                    modifier = Modifier.width(maxWidth / 3),
                    content = ActionButtonContents.buttonSmall
                )
            }
            SecondaryButton(
                config = primaryButtonConfig,
                modifier = Modifier.fillMaxWidth(),
                content = ActionButtonContents.buttonLarge
            )
        }
    }
}

@Composable
fun SecondaryButton(
    config: ButtonConfig,
    modifier: Modifier = Modifier,
    content: @Composable (Modifier, () -> Unit, String, Boolean, Boolean, Int?, ColorFilter?) -> Unit,
) {
    // The argument order must match the lambda's type: modifier, onClick, text, enabled,
    // isInProgress, icon, tint filter.
    content(
        modifier,
        config.onClick,
        config.text,
        config.enabled,
        config.isInProgress,
        config.icon,
        config.iconTintFilter
    )
}
