/*
 * Builds the home screen map card as a rounded Box on the primary surface color. With the DISABLED
 * style it stacks a text section above the chip list. With any other style it hosts a 200dp
 * lite-mode map fragment and lays the chip list over its bottom edge. An expand button is added to
 * the top-end corner only when a callback is supplied. Traversal groups and negative traversal
 * indices make screen readers visit the map or the text section before the other content.
 */
package talnolor

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import de.talnolor.android.R

@SuppressLint("NextGenPainterResourceDetector")
/**
 * Home screen map widget.
 *
 * @param style The [DemoMapStyle] that should be applied for the map.
 * @param items the list of [ChipConfig] objects
 * @param title The title for the section shown when the map is disabled.
 * @param subtitle The label for the Section's subtitle String
 * @param onSubtitleClick The callback to invoke when the subtitle button is clicked
 */
@Composable
fun HomescreenWidget(
    modifier: Modifier = Modifier,
    style: DemoMapStyle = DemoMapStyle.DEFAULT,
    fragmentManager: FragmentManager,
    tag: String = "homescreen",
    onExpandButtonClick: (() -> Unit)? = null,
    items: List<ChipConfig> = emptyList(),
    title: String? = null,
    subtitle: String? = null,
    onSubtitleClick: (() -> Unit)? = null
) {
    Box(
        modifier = modifier
            .background(AppTheme.colors.surface.primary, RoundedCornerShape(AppTheme.dimensions.cornerRadius.large))
            .semantics { isTraversalGroup = true }
    ) {
        // title, subtitle and onSubtitleClick are used only in this branch, so they have no effect
        // while a map is shown.
        if (style == DemoMapStyle.DISABLED) {
            Column {
                SectionContent(
                    title = title,
                    subtitle = subtitle,
                    onClick = onSubtitleClick
                )
                // The list still renders with DISABLED, because ItemList suppresses it only for
                // EMPTY or when there are no items.
                ItemList(items = items, style = style)
            }
        } else {
            // The map lives in a fragment placed through fragmentManager under tag. Its traversal
            // index of -1 makes it read before the chip list and the expand button, which keep the
            // default index.
            FragmentContainer(
                modifier = Modifier
                    .height(200.dp)
                    .fillMaxWidth()
                    .semantics { traversalIndex = -1f },
                fragmentManager = fragmentManager,
                tag = tag,
                liteMode = true
            )
            // Aligning to the bottom center inside the Box overlays the list on the lower part of
            // the 200dp map rather than placing it below.
            ItemList(modifier = Modifier.align(Alignment.BottomCenter), items = items, style = style)
        }

        // The button is emitted last, so it draws above the map. With a null callback, no button
        // is created.
        onExpandButtonClick?.let {
            IconButton(
                modifier = Modifier
                    .padding(top = 12.dp, end = 12.dp)
                    .align(Alignment.TopEnd),
                size = ButtonSize.SMALL,
                icon = painterResource(R.drawable.nxt_maximize),
                contentDescription = stringResource(
                    R.string.nxt_a11y_live_navigation_dashboard_widget_map_button_expand
                ),
                colors = WidgetButtonColors(
                    AppTheme.colors.button.background,
                    AppTheme.colors.button.content,
                    AppTheme.colors.button.border
                ),
                onClick = it
            )
        }
    }
}

@Composable
fun SectionContent(
    title: String? = null,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null
) {
    // Vertical padding of 20dp and 8dp spacing between children center the title and link
    // horizontally.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp)
            .semantics {
                // Grouping keeps the title and link together, and index -1 puts them ahead of the
                // list in reading order.
                isTraversalGroup = true
                traversalIndex = -1f
            },
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null title is simply omitted.
        title?.let {
            TransportImpairmentTitle(
                text = it,
                style = AppTheme.typography.title.medium.bold.style,
                color = AppTheme.colors.text.primary,
                textAlign = TextAlign.Center
            )
        }
        // The link needs both a subtitle and a callback, so a subtitle without onClick is not
        // shown.
        if (subtitle != null && onClick != null) {
            TransportImpairmentLink(
                size = ButtonSize.SMALL,
                onClick = onClick,
                text = subtitle
            )
        }
    }
}

@Composable
fun ItemList(
    modifier: Modifier = Modifier,
    style: DemoMapStyle,
    items: List<ChipConfig>
) {
    // For the EMPTY style or an empty list nothing is emitted, and the passed modifier goes
    // unused.
    if (style != DemoMapStyle.EMPTY && items.isNotEmpty()) {
        // Only the bottom corners take the large radius, matching the card's corners so the list
        // fits its lower edge. With no border, no background and clicks turned off, the list
        // blends into the card.
        ConfigList(
            modifier = modifier,
            items = items,
            contentDescription = "",
            // Only the bottom corners are rounded
            shape = RoundedCornerShape(
                topStart = 0.dp,
                topEnd = 0.dp,
                bottomEnd = AppTheme.dimensions.cornerRadius.large,
                bottomStart = AppTheme.dimensions.cornerRadius.large
            ),
            clickable = false,
            showBorder = false,
            showBackground = false,
            listStyle = ConfigListStyle.defaults.compact
        )
    }
}
