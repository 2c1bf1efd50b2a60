/*
 * Builds a preview grid of avatars. showInitialsPhotoIcon lays out three labelled sections, each
 * calling showVariants, which stacks three showSizes rows, and each row draws one ImageSource per
 * TextSize from LARGE to XS with spaced vertical dividers between them. Every setting flows
 * unchanged down this chain, so one flag such as useProgressDrawable switches all avatars of a
 * call between ContentState.LOADING and DEFAULT. A full showInitialsPhotoIcon call draws 3
 * sections × 3 rows × 4 sizes = 36 avatars. AvatarSpec registers the avatar preview as a catalog
 * component with two properties.
 */
package talnolor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * Holder object whose functions are all composables, so each must be called from within
 * composition.
 */
object Avatars {
    /**
     * Draws one row of four avatars that share every setting except size, and the XS avatar also
     * gets no count. placeImageRef is invoked once per avatar, so a resource-loading provider runs
     * four times per row. appBarPaddingTop is forwarded as each avatar's weight.
     */
    @Composable
    fun showSizes(
        text: String?,
        placeImageRef: @Composable () -> Painter? = NullIconProvider.instance,
        isPlaceholder: Boolean,
        count: Int? = null,
        interaction: Painter? = null,
        useProgressDrawable: Boolean = false,
        appBarPaddingTop: Float? = null
    ) {
        Row {
            // First large avatar
            ImageSource(
                state = if (useProgressDrawable) ContentState.LOADING else ContentState.DEFAULT,
                chip = placeImageRef(),
                loading = isPlaceholder,
                text = text,
                size = TextSize.LARGE,
                count = count,
                chipIcon = interaction,
                weight = appBarPaddingTop
            )

            // Vertical divider for spacing
            showDivider()

            // Second medium avatar
            ImageSource(
                state = if (useProgressDrawable) ContentState.LOADING else ContentState.DEFAULT,
                chip = placeImageRef(),
                loading = isPlaceholder,
                text = text,
                size = TextSize.MEDIUM,
                count = count,
                chipIcon = interaction,
                weight = appBarPaddingTop
            )

            // Another vertical divider
            showDivider()

            // Third small avatar
            ImageSource(
                state = if (useProgressDrawable) ContentState.LOADING else ContentState.DEFAULT,
                chip = placeImageRef(),
                loading = isPlaceholder,
                text = text,
                size = TextSize.SMALL,
                count = count,
                chipIcon = interaction,
                weight = appBarPaddingTop
            )

            // Another vertical divider
            showDivider()

            // Fourth extra-small avatar (no count)
            ImageSource(
                state = if (useProgressDrawable) ContentState.LOADING else ContentState.DEFAULT,
                chip = placeImageRef(),
                loading = isPlaceholder,
                text = text,
                size = TextSize.XS,
                chipIcon = interaction,
                weight = appBarPaddingTop
            )
        }
    }

    /**
     * Stacks three showSizes rows to compare variants: a plain row, a row with count 33, and a row
     * with the bell drawable as interaction icon. The first row passes neither count nor
     * interaction, so both stay at showSizes' null defaults.
     */
    @Composable
    fun showVariants(
        text: String? = null,
        placeImageRef: @Composable () -> Painter? = NullLabelProvider.instance,
        isPlaceholder: Boolean = false,
        useProgressDrawable: Boolean = false,
        appBarPaddingTop: Float? = null
    ) {
        Column {
            // Row of sizes without counts and without interaction
            showSizes(
                text = text,
                placeImageRef = placeImageRef,
                isPlaceholder = isPlaceholder,
                useProgressDrawable = useProgressDrawable,
                appBarPaddingTop = appBarPaddingTop
            )

            // Divider between the rows
            showHorizontalDivider()

            // Row with a count
            showSizes(
                text = text,
                placeImageRef = placeImageRef,
                isPlaceholder = isPlaceholder,
                count = 33,
                useProgressDrawable = useProgressDrawable,
                appBarPaddingTop = appBarPaddingTop
            )

            // Divider between the rows
            showHorizontalDivider()

            // Row with a bell icon
            showSizes(
                text = text,
                placeImageRef = placeImageRef,
                isPlaceholder = isPlaceholder,
                interaction = painterResource(R.drawable.nxt_attr_poi_bell),
                useProgressDrawable = useProgressDrawable,
                appBarPaddingTop = appBarPaddingTop
            )
        }
    }

    /**
     * Modifier.size sets both width and height, so in a Column each 8dp spacer adds 8dp of height,
     * giving 16dp of space around the line.
     */
    @Composable
    fun showHorizontalDivider() {
        Spacer(modifier = Modifier.size(8.dp))
        HorizontalDivider(DividerStyle.PLAIN)
        Spacer(modifier = Modifier.size(8.dp))
    }

    /**
     * In a Row the 8dp square spacers each add 8dp of width, so neighbouring avatars are 16dp
     * apart plus the divider's own width.
     */
    @Composable
    fun showDivider() {
        Spacer(modifier = Modifier.size(8.dp))
        VerticalDivider(DividerStyle.PLAIN)
        Spacer(modifier = Modifier.size(8.dp))
    }

    /**
     * Preview that showcases avatars with different sizes, initials, photos, and icons.
     */
    @Composable
    fun showInitialsPhotoIcon(
        isPlaceholder: Boolean,
        appBarPaddingTop: Float? = null
    ) {
        // The isPlaceholder argument is forwarded as useProgressDrawable, not as isPlaceholder, so
        // passing true puts all 36 avatars in ContentState.LOADING. A null appBarPaddingTop
        // reaches every avatar as a null weight.
        Column {
            Text(
                "Initials Avatar",
                style = NxtTheme.typography.styles.body.regular.medium.style,
                color = NxtTheme.colors.palette.text
            )
            // In the initials section, text "AB" is paired with showVariants' default provider,
            // which supplies no painter.
            showVariants(
                text = "AB",
                useProgressDrawable = isPlaceholder,
                appBarPaddingTop = appBarPaddingTop
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                "Photo Avatar",
                style = NxtTheme.typography.styles.body.regular.medium.style,
                color = NxtTheme.colors.palette.text
            )
            // In the photo section there is no text, and each avatar's call to the provider loads
            // the splash drawable.
            showVariants(
                placeImageRef = SplashIconProvider.instance,
                useProgressDrawable = isPlaceholder,
                appBarPaddingTop = appBarPaddingTop
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                "Icon Avatar",
                style = NxtTheme.typography.styles.body.regular.medium.style,
                color = NxtTheme.colors.palette.text
            )
            // Only this section forces loading = true on every avatar, whatever value the
            // function's own isPlaceholder has.
            showVariants(
                placeImageRef = CustomerIdIconProvider.instance,
                isPlaceholder = true,
                useProgressDrawable = isPlaceholder,
                appBarPaddingTop = appBarPaddingTop
            )
        }
    }

    /**
     * A null state gives the label "noInteraction". stateProvider keeps returning the state
     * captured here, and the click handler does nothing.
     */
    @Composable
    private fun ChipSample(
        type: ChipType,
        state: ChipState? = null,
        style: ChipStyle = ChipStyle.DEFAULT
    ) {
        // Label shows the type, the interaction's class name and the style
        val interactionName = state?.let { it::class.simpleName } ?: "noInteraction"
        Chip(
            text = "$type($interactionName, $style)",
            icon = painterResource(R.drawable.nxt_add),
            type = type,
            style = style,
            stateProvider = { state },
            onClick = {}
        )
    }

    /**
     * Registers the avatar preview under the name "Avatar". Both properties are created once, when
     * the object is first initialised.
     */
    object AvatarSpec : CatalogComponent() {
        override val name: String = "Avatar"
        val isLoading: CatalogProperty<Boolean> = booleanProperty("isLoading")
        val progress: CatalogProperty<Float> = floatProperty("progress")

        /**
         * This custom getter reads AvatarSpecContent.preview on each access instead of storing it
         * in a field.
         */
        override val content: @Composable () -> Unit
            get() = AvatarSpecContent.preview
    }
}
