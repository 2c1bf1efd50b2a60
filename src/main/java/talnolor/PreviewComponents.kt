/*
 * Builds Compose preview layouts for showing a component and its properties. The properties
 * preview lists each property's current value as text inside a bordered box on a PreviewCanvas,
 * and only properties marked clickable get a tap action. The content preview composes the same
 * content lambda twice: once under a "Canvas" heading on a PreviewCanvas, and once under a
 * "Surface" heading on a PreviewSurface card whose elevation, fill, border and padding come from
 * the theme's medium container spacing. The toast helper is a Context extension for short
 * messages.
 */
package talnolor

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

@Composable
fun previewProperties(properties: List<ComponentProperty<*>>) {
    PreviewCanvas {
        // The first padding leaves a 16dp margin outside the 2dp border, and the second leaves an
        // 8dp gap between the border and the rows.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .border(2.dp, AppTheme.colors.neutral.outline, RectangleShape)
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = "Properties",
                style = AppTheme.typography.text.heading.small,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = AppTheme.colors.brand.primary
            )
            Text(
                text = "This box is not a component and shows only the current Properties of the component.",
                style = AppTheme.typography.text.body.small.regular,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = AppTheme.colors.neutral.onSurfaceVariant
            )
            Divider()
            // Each property's valueFlow is mapped through PropertyValueText and collected as
            // Compose state that starts as an empty string. A row is therefore blank until its
            // flow emits, and it recomposes on each later value.
            properties.forEach { property ->
                val value = property.valueFlow.mapValue(PropertyValueText(property)).collectAsState("").value
                // The clickable modifier comes before background and padding, so the tap area
                // covers the whole padded, rounded row.
                Text(
                    text = value,
                    style = AppTheme.typography.text.body.medium.regular,
                    modifier = Modifier
                        .fillMaxWidth()
                        // only clickable properties react to taps
                        .then(if (property.isClickable) Modifier.clickable(onClick = PropertyClickAction(property)) else Modifier)
                        .background(AppTheme.colors.neutral.surface, RoundedCornerShape(4.dp))
                        .padding(8.dp),
                    color = AppTheme.colors.neutral.onSurface
                )
            }
        }
    }
}

@Composable
fun previewContent(content: @Composable () -> Unit) {
    // With fillMaxSize followed by wrapContentHeight, the outer column takes all the space it is
    // given but measures its children at their own height. By default those children sit centred
    // vertically in that space.
    Column(modifier = Modifier.fillMaxSize().wrapContentHeight()) {
        PreviewCanvas {
            Column(
                modifier = Modifier.wrapContentHeight().padding(3.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Canvas",
                    style = AppTheme.typography.text.heading.small,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = AppTheme.colors.neutral.onSurface
                )
                Divider()
                Spacer(modifier = Modifier.height(12.dp))
                // Any state the content keeps is separate in this copy and in the Surface copy,
                // because the lambda is composed twice.
                content()
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        PreviewSurface {
            // Elevation, background and border share the same corner radius, so the shadow, fill
            // and outline line up. The padding comes last, so it applies inside the border.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .elevated(Elevation.raised.medium, AppTheme.surfaceColors)
                    .background(
                        AppTheme.surfaceColors.background.primary,
                        RoundedCornerShape(AppTheme.spacing.container.medium.cornerRadius)
                    )
                    .border(
                        1.dp,
                        AppTheme.surfaceColors.border.primary.color,
                        RoundedCornerShape(AppTheme.spacing.container.medium.cornerRadius)
                    )
                    .padding(
                        horizontal = AppTheme.spacing.container.medium.horizontalPadding,
                        vertical = AppTheme.spacing.container.medium.verticalPadding
                    ),
                verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.container.medium.itemSpacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Surface",
                    style = AppTheme.typography.text.heading.small,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = AppTheme.colors.neutral.onSurface
                )
                Divider()
                Spacer(modifier = Modifier.height(12.dp))
                // This is the second composition of the same content, here on the themed surface
                // card.
                content()
            }
        }
    }
}

/**
 * Toast.makeText needs a thread with a Looper, which is normally the main thread. The toast uses
 * LENGTH_SHORT.
 */
fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
