/*
 * Provides composable preview lambdas for StationContent and its parts: the string-of-pearls
 * segments, the type indicators and the connector line styles. Only ListItemPreview reads
 * StationPreviewDefaults composition locals, so its output follows whatever a surrounding provider
 * sets. The other lambdas render fixed, hard-coded data.
 */
package talnolor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

object PreviewContent {
    @Suppress("unused")
    val ListItemPreview = @Composable {
        // Context is read once here so that MessageAction and SecondaryAction are both built with
        // the composition's context.
        val context = LocalContext.current
        val title = StationPreviewDefaults.Title.current
        val isHighlighted = StationPreviewDefaults.IsHighlighted.current
        val isLastItem = StationPreviewDefaults.IsLastItem.current
        // A null leading-icon local stays null; otherwise the raw resource is wrapped as an image
        // resource.
        val leadingIcon = StationPreviewDefaults.LeadingIcon.current?.let { ImageResolver.asImageRes(it) }
        val itemStatus = StationPreviewDefaults.ItemStatus.current
        val subline1 = StationPreviewDefaults.Subline1.current
        val subline2 = StationPreviewDefaults.Subline2.current
        val topTrailingContent = StationPreviewDefaults.TopTrailingContent.current
        val bottomTrailingContent = StationPreviewDefaults.BottomTrailingContent.current
        val itemLabel = StationPreviewDefaults.ItemLabel.current
        val stringOfPearlsConfig = StationPreviewDefaults.StringOfPearlsConfig.current
        // A message is built only when ShowMessageData is true, always with ERROR level, fixed
        // text and the info icon; when it is false, null is passed.
        val messageData = if (StationPreviewDefaults.ShowMessageData.current) {
            MessageData(
                level = MessageLevel.ERROR,
                text = "Message",
                icon = ImageResolver.asImageRes(R.drawable.nxt_info),
                action = MessageAction(context),
            )
        } else {
            null
        }
        // Every argument comes from the locals read above; the secondary action is created only
        // when ShowSecondaryAction is true, otherwise it is null.
        StationContent(
            title = title,
            isHighlighted = isHighlighted,
            isLastItem = isLastItem,
            leadingIcon = leadingIcon,
            itemStatus = itemStatus,
            subline1 = subline1,
            subline2 = subline2,
            topTrailingContent = topTrailingContent,
            bottomTrailingContent = bottomTrailingContent,
            itemLabel = itemLabel,
            stringOfPearlsConfig = stringOfPearlsConfig,
            messageData = messageData,
            secondaryAction = if (StationPreviewDefaults.ShowSecondaryAction.current) SecondaryAction(context) else null,
        )
    }

    @Suppress("unused")
    val SimpleListItemPreview = @Composable {
        // Uses only hard-coded values, so any provided locals are ignored; both trailing TextSpec
        // values pass an empty second argument.
        StationContent(
            title = "Station",
            leadingIcon = ImageResolver.asImageRes(R.drawable.nxt_info),
            itemStatus = ItemStatus.ERROR,
            subline1 = "Subline 1",
            subline2 = "Subline 2",
            topTrailingContent = TextSpec("18:00", ""),
            bottomTrailingContent = TextSpec("12:45", ""),
            itemLabel = ItemLabel.NONE,
            stringOfPearlsConfig = StringOfPearlsConfig(ItemVariant.MIDDLE, LineStyle.SMALL, IconVariant.Unknown),
            messageData = MessageData(
                level = MessageLevel.ERROR,
                text = "Message",
                icon = ImageResolver.asImageRes(R.drawable.nxt_info),
                action = PreviewMessageAction,
            ),
        )
    }

    @Suppress("unused")
    val SublinePreview = @Composable {
        // Shows the START, MIDDLE and END segments side by side, each 50 dp tall, with icon sizes
        // of 10, 15 and 20 dp, spaced 20 dp apart and centred vertically.
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StringOfPearls(
                modifier = Modifier.height(50.dp),
                itemVariant = ItemVariant.START,
                lineStyle = LineStyle.SMALL,
                iconVariant = IconVariant.Unknown,
                iconSize = 10.dp,
            )
            // Only the middle segment sets explicit tints for the top line, bottom line and icon;
            // the other two leave those parameters at their defaults.
            StringOfPearls(
                modifier = Modifier.height(50.dp),
                itemVariant = ItemVariant.MIDDLE,
                lineStyle = LineStyle.SMALL,
                iconVariant = IconVariant.Unknown,
                iconSize = 15.dp,
                topLineTint = ColorValue.Primary,
                bottomLineTint = ColorValue.InverseOnSurface,
                iconTint = ColorValue.Highlight,
            )
            StringOfPearls(
                modifier = Modifier.height(50.dp),
                itemVariant = ItemVariant.END,
                lineStyle = LineStyle.SMALL,
                iconVariant = IconVariant.Unknown,
                iconSize = 20.dp,
            )
        }
    }

    @Suppress("unused")
    val IconVariantPreview = @Composable {
        // Shows one TypeIndicator for each icon variant: a custom drawable, Unknown, Bus, Tram,
        // Suburban and Train.
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Custom takes a drawable resource id, unlike the fixed variants that follow.
            TypeIndicator(iconVariant = IconVariant.Custom(R.drawable.nxt_prod_ic))
            TypeIndicator(iconVariant = IconVariant.Unknown)
            TypeIndicator(iconVariant = IconVariant.Bus)
            TypeIndicator(iconVariant = IconVariant.Tram)
            TypeIndicator(iconVariant = IconVariant.Suburban)
            TypeIndicator(iconVariant = IconVariant.Train)
        }
    }

    @Suppress("unused")
    val LineStylePreview = @Composable {
        // The row is fixed at 24 dp and each Connector fills its height, so SMALL and BIG are
        // compared at the same length.
        Row(
            modifier = Modifier.height(24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Connector(modifier = Modifier.fillMaxHeight(), lineStyle = LineStyle.SMALL)
            Connector(modifier = Modifier.fillMaxHeight(), lineStyle = LineStyle.BIG)
        }
    }
}
