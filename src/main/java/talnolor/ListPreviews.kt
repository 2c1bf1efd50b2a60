/*
 * Supplies composable chip previews that read their inputs from ItemDefaults composition locals,
 * so the same lambdas render differently under different provided values. The labelled preview
 * passes the icon preview as its content.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import de.talnolor.android.nxtcomponents.R

object ListPreviews {
    @Suppress("unused")
    val ChipPreview = @Composable {
        // The icon is drawn only when the show-icon local is true; otherwise the chip content is
        // empty.
        if (ItemDefaults.ChipPreviewShowIcon.current) {
            ItemIcon(
                iconResource = ImageResolver.asImageRes(R.drawable.nxt_info),
                itemStatus = ItemDefaults.ItemStatus.current
            )
        }
    }

    @Suppress("unused")
    val ChipWithContextPreview = @Composable {
        val context = LocalContext.current
        val label = ItemDefaults.ChipPreviewLabel.current
        val size = ItemDefaults.ChipPreviewSize.current
        // An ItemAction is created only when an action label is set.
        val action = ItemDefaults.ChipPreviewAction.current
        ItemLabelText(
            label = label, size = size, actionLabel = action,
            action = action?.let { ItemAction(context) },
            backgroundColor = ItemDefaults.ChipPreviewColor.current,
            content = ChipPreview
        )
    }
}
