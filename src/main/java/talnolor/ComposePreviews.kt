/*
 * Renders design-time previews of TicketCard in several configurations, each inside
 * NxtComponentsAppTheme. The configurable preview reads every option from TicketPreviewSettings.
 * It builds one button of the chosen type and passes it, with the chosen body type, texts and
 * optional icons, into a single card whose clicks show short toasts. The Surface previews draw a
 * themed container built from NxtTheme card tokens around a label and a sample card. The Canvas
 * previews put the same samples in a plain padded column. The remaining previews loop over every
 * BodyType entry to show one title, icon and text combination for each body type.
 */
package talnolor

import android.content.res.Configuration
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * Preview composables for the various TicketCard types.
 */
object ComposePreviews {

    @Preview(name = "TicketCard in both light and dark mode", showSystemUi = true)
    @Preview(name = "TicketCard in both light and dark mode", showSystemUi = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
    @Composable
    private fun TicketPreview() {
        NxtComponentsAppTheme {
            // LocalContext can only be read during composition. The Context is captured here so
            // the onClick lambdas, which run later outside composition, can still show toasts.
            val ctx = LocalContext.current
            // The card's single button depends on the selected button type
            val button: TicketButton = when (TicketPreviewSettings.buttonType.value()) {
                // The icon variant takes both size and style from the settings and carries no
                // text.
                TicketButtonType.ICON -> IconTicketButton(
                    size = TicketPreviewSettings.buttonSize.value(),
                    style = TicketPreviewSettings.buttonStyle.value(),
                    onClick = { Toast.makeText(ctx, "Button", Toast.LENGTH_SHORT).show() }
                )

                // The text variant always uses ButtonSize.SMALL and ignores the buttonSize
                // setting, and it passes no icon. remember keeps the same MutableInteractionSource
                // across recompositions of this branch, so press state is not reset.
                TicketButtonType.TEXT -> TextTicketButton(
                    text = TicketPreviewSettings.buttonText.value(),
                    icon = null,
                    size = ButtonSize.SMALL,
                    style = TicketPreviewSettings.buttonStyle.value(),
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = { Toast.makeText(ctx, "Button", Toast.LENGTH_SHORT).show() }
                )
            }

            // The title icon and the description icon are toggled independently but use the same
            // nxt_info drawable. Buttons is always a one-element list holding the button chosen
            // above.
            TicketCard(
                bodyType = TicketPreviewSettings.bodyType.value(),
                descriptionText = TicketPreviewSettings.text.value(),
                title = TicketPreviewSettings.title.value(),
                titleIcon = if (TicketPreviewSettings.showTitleIcon.value()) painterResource(R.drawable.nxt_info) else null,
                descriptionIcon = if (TicketPreviewSettings.showDescriptionIcon.value()) painterResource(R.drawable.nxt_info) else null,
                buttons = listOf(button),
                onClick = { Toast.makeText(ctx, "Card", Toast.LENGTH_SHORT).show() }
            )
        }
    }


    /**
     * Shows TicketCardBasic inside a card-like surface container so it can be seen on an elevated
     * background.
     */
    @Preview
    @Composable
    private fun SurfacePreview() {
        NxtComponentsAppTheme {
            // Modifier order matters here. The shadow comes first, then the background and border
            // use the same rounded shape, and the padding comes last so it insets the content
            // inside the border instead of shrinking the painted area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .nxtShadow(NxtShadow.Defaults.card.elevation, NxtTheme.palette)
                    .background(
                        NxtTheme.palette.surface.background,
                        RoundedCornerShape(NxtTheme.dimensions.card.container.cornerRadius)
                    )
                    .border(
                        1.dp,
                        NxtTheme.palette.border.default.color,
                        RoundedCornerShape(NxtTheme.dimensions.card.container.cornerRadius)
                    )
                    .padding(
                        horizontal = NxtTheme.dimensions.card.container.horizontalPadding,
                        vertical = NxtTheme.dimensions.card.container.verticalPadding
                    ),
                verticalArrangement = Arrangement.spacedBy(NxtTheme.dimensions.card.container.spacing)
            ) {
                // The label and the card are separated by the card spacing token from
                // verticalArrangement.
                DefaultText(
                    "Surface",
                    style = NxtTheme.typography.text.body.medium.style,
                    color = NxtTheme.colors.text.primary
                )
                TicketCardBasic()
            }
        }
    }

    /**
     * This is the same container as SurfacePreview, with TicketCardSecondary in place of
     * TicketCardBasic.
     */
    @Preview
    @Composable
    private fun SurfaceBoxPreview() {
        NxtComponentsAppTheme {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .nxtShadow(NxtShadow.Defaults.card.elevation, NxtTheme.palette)
                    .background(
                        NxtTheme.palette.surface.background,
                        RoundedCornerShape(NxtTheme.dimensions.card.container.cornerRadius)
                    )
                    .border(
                        1.dp,
                        NxtTheme.palette.border.default.color,
                        RoundedCornerShape(NxtTheme.dimensions.card.container.cornerRadius)
                    )
                    .padding(
                        horizontal = NxtTheme.dimensions.card.container.horizontalPadding,
                        vertical = NxtTheme.dimensions.card.container.verticalPadding
                    ),
                verticalArrangement = Arrangement.spacedBy(NxtTheme.dimensions.card.container.spacing)
            ) {
                DefaultText(
                    "Surface",
                    style = NxtTheme.typography.text.body.medium.style,
                    color = NxtTheme.colors.text.primary
                )
                TicketCardSecondary()
            }
        }
    }

    @Preview
    @Composable
    private fun CanvasPreview() {
        NxtComponentsAppTheme {
            // There is no themed container, only full width and 3dp padding, so the card sits
            // directly on the preview's default background.
            Column(Modifier.fillMaxWidth().padding(3.dp)) {
                DefaultText(
                    "Canvas",
                    style = NxtTheme.typography.text.body.medium.style,
                    color = NxtTheme.colors.text.primary
                )
                TicketCardBasic()
            }
        }
    }

    /**
     * This is the Canvas counterpart for the secondary card, with the same label and plain padded
     * column as CanvasPreview.
     */
    @Preview
    @Composable
    private fun CanvasSecondaryPreview() {
        NxtComponentsAppTheme {
            Column(Modifier.fillMaxWidth().padding(3.dp)) {
                DefaultText(
                    "Canvas",
                    style = NxtTheme.typography.text.body.medium.style,
                    color = NxtTheme.colors.text.primary
                )
                TicketCardSecondary()
            }
        }
    }


    /**
     * Shows the secondary card alone, with no label or container.
     */
    @Preview
    @Composable
    private fun SecondaryPreview() {
        NxtComponentsAppTheme {
            TicketCardSecondary()
        }
    }

    /**
     * Shows the basic card alone, with no label or container.
     */
    @Preview
    @Composable
    private fun BasicPreview() {
        NxtComponentsAppTheme {
            TicketCardBasic()
        }
    }

    /**
     * Emits one card per BodyType entry in declaration order, each with only a title and
     * description and no icons or buttons.
     */
    @Preview(showBackground = true)
    @Composable
    private fun TitleTextPreview() {
        NxtComponentsAppTheme {
            BodyType.entries.forEach {
                TicketCard(
                    title = "[Titel]",
                    descriptionText = "[Text]",
                    bodyType = it
                )
            }
        }
    }

    /**
     * Sets both icons with content descriptions and passes onClick as null explicitly, for each
     * body type.
     */
    @Preview(showBackground = true)
    @Composable
    private fun TitleTwoIconsPreview() {
        NxtComponentsAppTheme {
            BodyType.entries.forEach {

                TicketCard(
                    title = "[Titel]",
                    descriptionText = "[Text]",
                    titleIcon = painterResource(R.drawable.nxt_alarm),
                    titleIconContentDescription = "iconLeft",
                    descriptionIcon = painterResource(R.drawable.nxt_info),
                    descriptionIconContentDescription = "iconRight",
                    bodyType = it,
                    onClick = null,
                )
            }
        }
    }

    /**
     * Sets a title and only the left title icon, with no description icon.
     */
    @Preview(showBackground = true)
    @Composable
    private fun TitleIconTextPreview() {
        NxtComponentsAppTheme {
            BodyType.entries.forEach {

                TicketCard(
                    title = "[Titel]",
                    descriptionText = "[Text]",
                    titleIcon = painterResource(R.drawable.nxt_alarm),
                    titleIconContentDescription = "iconLeft",
                    bodyType = it
                )
            }
        }
    }

    /**
     * Passes no title, so this shows the title icon next to the description text alone.
     */
    @Preview(showBackground = true)
    @Composable
    private fun IconLeftTextPreview() {
        NxtComponentsAppTheme {
            BodyType.entries.forEach {

                TicketCard(
                    descriptionText = "[Text]",
                    titleIcon = painterResource(R.drawable.nxt_alarm),
                    titleIconContentDescription = "iconLeft",
                    bodyType = it
                )
            }
        }
    }

    /**
     * This is the minimal case, with only the description text and no title, icons or buttons.
     */
    @Preview(showBackground = true)
    @Composable
    private fun TextPreview() {
        NxtComponentsAppTheme {
            BodyType.entries.forEach {
                TicketCard(
                    descriptionText = "[Text]",
                    bodyType = it
                )
            }
        }
    }
}
