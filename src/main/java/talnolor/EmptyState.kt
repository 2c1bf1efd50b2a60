/*
 * Draws a circular placeholder whose diameter, padding, text style and loading height all follow
 * one TextSize value. EmptyState builds the bordered circle, which is clickable unless loading,
 * and layers LoadingIndicator and an optional icon or badge over it in an outer Box.
 * EmptyStateContent fills the circle with exactly one of an untinted image, a tinted icon or
 * centred text. An image wins over text when both are given.
 */
package talnolor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun EmptyState(
    modifier: Modifier = Modifier,
    contentState: ContentState = ContentState.DEFAULT,
    image: Painter? = null,
    tinted: Boolean = false,
    text: String? = null,
    textSize: TextSize = TextSize.MEDIUM,
    badgeNumber: Int? = null,
    buttonIcon: Painter? = null,
    buttonWidth: Float? = null,
    onButtonClick: () -> Unit = NoOpAction.instance,
) {
    // Throws IllegalStateException when neither image nor text is given, because EmptyStateContent
    // would then draw an empty circle.
    check(image != null || text != null) { "Either a painter or a text must be defined" }

    // The diameter grows in 8 dp steps with textSize, so MEDIUM gives 40.dp.
    val size = when (textSize) {
        TextSize.XS -> 24
        TextSize.SMALL -> 32
        TextSize.MEDIUM -> 40
        TextSize.LARGE -> 48
    }.dp

    // Outer box holds the circular content, the loading indicator and the optional icon or badge.
    Box {

        // The caller's modifier is applied to this inner box rather than the outer one, so the
        // loading indicator and corner decoration, as siblings, do not receive it.
        Box(modifier = modifier.size(size)) {

            // Circular, bordered content; clickable unless loading.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(1.dp, AppTheme.colors.surface.outline, CircleShape)
                    .clip(CircleShape)
                    .then(
                        if (contentState == ContentState.LOADING) Modifier
                        else
                            Modifier
                                .clickable(onClick = onButtonClick)
                    )
                    .padding(1.dp)
            ) {

                // The 1 dp padding applied after the border keeps this content inside the outline.
                EmptyStateContent(
                    image = image,
                    tinted = tinted,
                    text = text,
                    textSize = textSize
                )
            }
        }

        // Always composed, with loading derived from contentState. Placed after the circle, so
        // within the Box it is drawn on top of it.
        LoadingIndicator(
            width = buttonWidth,
            loadingHeight = when (textSize) {
                // Each height is the circle diameter minus 12 dp, for example LARGE gives 48 − 12
                // = 36.dp.
                TextSize.XS -> 12.dp
                TextSize.SMALL -> 20.dp
                TextSize.MEDIUM -> 28.dp
                TextSize.LARGE -> 36.dp
            },
            loading = contentState == ContentState.LOADING,
            shape = CircleShape,
        )

        // Icon or badge sits at the bottom end, slightly offset.
        val (offsetX, offsetY) = if (textSize == TextSize.SMALL) 5 to 8
        else 1 to 4
        // SMALL gets a 5 by 8 dp nudge and every other size 1 by 4 dp. Both push the decoration
        // toward the end and downward past the BottomEnd corner.
        val iconModifier = Modifier
            .align(Alignment.BottomEnd)
            .offset(offsetX.dp, offsetY.dp)

        when (textSize) {
            // XS circles never show an icon or badge, even when buttonIcon or badgeNumber is set.
            TextSize.XS -> Unit
            else -> when {
                // buttonIcon is checked first, so badgeNumber is ignored whenever both are set.
                buttonIcon != null -> Icon(
                    painter = buttonIcon,
                    contentDescription = null,
                    modifier = iconModifier
                        .size(20.dp)
                        .background(AppTheme.colors.button.primary, CircleShape)
                        .padding(start = 6.dp, end = 6.dp, bottom = 1.dp),
                    tint = AppTheme.colors.button.primaryForeground,
                )

                // Badge gets only the corner placement and offset, without the 20 dp size and
                // background that the icon adds.
                badgeNumber != null -> Badge(
                    number = badgeNumber,
                    modifier = iconModifier,
                )

                else -> Unit
            }
        }
    }
}

/**
 * Fills the parent circle with a primary-surface background and shows a single child, chosen in
 * priority order: plain image, tinted image, then text.
 */
@Composable
fun EmptyStateContent(
    image: Painter?,
    tinted: Boolean,
    text: String?,
    textSize: TextSize,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.surface.primary, shape = CircleShape),
    ) {
        when {
            // An untinted image fills the circle edge to edge, clipped round, and keeps its own
            // colours.
            image != null && !tinted -> Image(
                painter = image,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
            )

            // A tinted image goes through Icon, which recolours it with onPrimary and insets it by
            // padding that depends on size. SMALL and MEDIUM share 10 dp.
            image != null && tinted -> Icon(
                painter = image,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        when (textSize) {
                            TextSize.XS -> 4.dp
                            TextSize.SMALL -> 10.dp
                            TextSize.MEDIUM -> 10.dp
                            TextSize.LARGE -> 12.dp
                        }
                    ),
                tint = AppTheme.colors.surface.onPrimary,
            )

            // Reached only when image is null, so text passed together with an image is never
            // shown.
            text != null -> {
                val style = when (textSize) {
                    TextSize.XS -> AppTheme.typography.styles.body.extraSmall.regular
                    TextSize.SMALL -> AppTheme.typography.styles.body.small.regular
                    TextSize.MEDIUM -> AppTheme.typography.styles.body.medium.regular
                    TextSize.LARGE -> AppTheme.typography.styles.body.large.regular
                }
                Text(
                    text = text,
                    style = style,
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = AppTheme.colors.surface.onPrimary,
                    fontSize = scaledFontSize(style),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
