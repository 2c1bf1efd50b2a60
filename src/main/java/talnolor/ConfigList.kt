/*
 * Shows a list of config chips inside a rounded surface, or a centred secondary text when there
 * are no configs. The modifier chain adds background spacing first, then clips to the shape. It
 * then draws a 0.5 dp outline whose sides are set by the low, high, end and start flags, before
 * the fill and padding.
 */
package talnolor

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun ConfigList(
    modifier: Modifier = Modifier,
    configs: List<ChipConfig>,
    emptyText: String,
    shape: RoundedShape = roundedShape(LocalAppStyle.current.shapes.card.corner),
    low: Boolean = true,
    end: Boolean = true,
    high: Boolean = true,
    start: Boolean = true,
    spacing: BorderParams = BorderDefaults.params.list,
    onClick: (() -> Unit)? = null
) {
    val background = androidx.compose.foundation.layout.e.e(modifier)
        .borderedBackground(spacing, ExtendedTheme.colors)
    // The divider colour is used for the outline, while the fill uses the surface background
    // colour.
    val borderColor = ExtendedTheme.colors.surface.divider
    // partial border around the clipped background, then the fill and the inner padding
    val boxModifier = androidx.compose.foundation.layout.d.d(
        androidx.compose.foundation.c.b(
            background
                .clipShape(shape)
                .outlined(0.5.dp, borderColor, ConnectedShape(shape, low, high, end, start)),
            ExtendedTheme.colors.surface.background,
            shape
        ),
        (if (configs.isEmpty()) { 16 } else { 8 }).dp
    )
    Box(modifier = boxModifier, contentAlignment = Alignment.Center) {
        // This tests the same condition as the padding above, so the empty text gets a 16 dp inset
        // and the chips get 8 dp.
        if (configs.isEmpty()) {
            StyledText(
                text = emptyText,
                color = ExtendedTheme.colorScheme.text.secondary,
                style = ExtendedTheme.textStyles.base.body.small.regular,
                textAlign = TextAlign.Center
            )
        } else {
            // onClick goes to the chips unchanged, so with the default it is null.
            ConfigChips(configs = configs, onClick = onClick)
        }
    }
}
