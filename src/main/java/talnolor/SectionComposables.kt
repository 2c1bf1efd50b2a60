/*
 * Draws a section row in Jetpack Compose, made of an optional leading icon, a title with optional
 * subtitle, product badges, an optional status icon, a trailing property control and an optional
 * label underneath. Section derives icon size, typography, colors and which parts to hide from
 * SectionSize. It hands the trailing control to PropertyRow, which switches on the PropertyConfig
 * subtype, and the badge strip to ProductBadges. SectionFromConfig only unpacks a SectionConfig
 * into Section's parameters. sampleSections builds fixed demo groups of ProductItem values.
 */
package talnolor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * Section spots "no click handler given" by comparing onClick with this exact instance; lambdas
 * compare by identity, so a separate empty lambda passed by a caller counts as a real handler and
 * turns off the section-wide switch toggle.
 */
val DEFAULT_CONTENT: () -> Unit = {}

/**
 * State stays with the caller: every toggle or click is only reported through callbacks, and what
 * is shown changes only when new parameters arrive in a recomposition.
 */
@Composable
fun Section(
    modifier: Modifier = Modifier,
    size: SectionSize = SectionSize.BIG_TITLE,
    icon: Painter? = null,
    iconContentDescription: String? = null,
    title: CharSequence,
    subtitle: CharSequence? = null,
    label: String? = null,
    endIcon: Painter? = null,
    status: ItemStatus = ItemStatus.INFO,
    propertyConfig: PropertyConfig,
    compact: Boolean = true,
    badges: List<ProductItem> = emptyList(),
    onClick: () -> Unit = DEFAULT_CONTENT,
) {
    // Apply size-based logic for subtitle and badges
    val effectiveSubtitle = if (size == SectionSize.SMALL) null else subtitle
    // With SMALL the badge list is empty and the label is null, so ProductBadges draws nothing and
    // no label line appears below the section.
    val effectiveBadges = if (size == SectionSize.SMALL) emptyList() else badges
    val effectiveLabel = if (size == SectionSize.SMALL) null else label

    // This is a when expression with no else branch, so a new SectionSize value fails to compile
    // here and in the style and color whens until each one handles it.
    val iconSize = when (size) {
        SectionSize.SMALL -> 24.dp
        SectionSize.BIG_TITLE, SectionSize.BIG_SUBTITLE -> 32.dp
    }

    // Without an own click action, a switch property is toggled by clicking the whole section
    val clickModifier = if (propertyConfig is SwitchProperty && onClick == DEFAULT_CONTENT) {
        // A favorite toggle stays clickable even when enabled is false, and it is announced as a
        // checkbox rather than a switch.
        Modifier
            .clickable(
                enabled = propertyConfig.isFavorite || propertyConfig.enabled,
                role = if (propertyConfig.isFavorite) Role.Checkbox else Role.Switch,
            ) {
                // The new value is the inverse of the checked flag held in this config; nothing is
                // stored here, so the caller must supply an updated config for the row to flip.
                propertyConfig.onCheckedChange(!propertyConfig.checked)
            }
            .semantics(mergeDescendants = true) {
                // Merging descendants makes the row one accessibility node that reports the on/off
                // state, while the inner control's own semantics are left empty.
                toggleableState = if (propertyConfig.checked) ToggleableState.On else ToggleableState.Off
            }
    } else {
        // Sections without a switch, or with their own handler, are always clickable buttons, even
        // when onClick is the default no-op.
        Modifier.clickable(role = Role.Button, onClick = onClick)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
    ) {
        // Main Section Content
        BoxWithConstraints(
            modifier = Modifier
                .sectionSpacing()
                .then(clickModifier)
        ) {
            // Start offset for badges drawn under the whole row; it is set while the row composes
            // and read afterwards in the same pass.
            var badgesStartPadding = 0.dp
            Column {
                // Icon, weighted text column and trailing controls, 12dp apart; the text column
                // takes whatever width the icon and the trailing row leave.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (icon != null) {
                        Icon(
                            painter = icon,
                            contentDescription = iconContentDescription,
                            modifier = Modifier.size(iconSize),
                            tint = AppTheme.colors.content.primary,
                        )
                        // 44dp is the 32dp BIG icon plus the 12dp row spacing, so lower badges
                        // start under the title. SMALL would give 24 + 12 = 36, but SMALL never
                        // shows a subtitle, so that offset is never used.
                        badgesStartPadding += 44.dp
                    }

                    // Text Column (Title, Subtitle, Badges)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Title
                        StyledText(
                            text = title.toAnnotatedString(LocalDensity.current),
                            style = when (size) {
                                // BIG_SUBTITLE shrinks the title to medium secondary text, so the
                                // title reads as a caption above the subtitle.
                                SectionSize.BIG_TITLE -> AppTheme.typography.text.body.large.regular
                                SectionSize.BIG_SUBTITLE -> AppTheme.typography.text.body.medium.regular
                                SectionSize.SMALL -> AppTheme.typography.text.body.large.regular
                            },
                            color = when (size) {
                                SectionSize.BIG_TITLE -> AppTheme.colors.content.primary
                                SectionSize.BIG_SUBTITLE -> AppTheme.colors.content.secondary
                                SectionSize.SMALL -> AppTheme.colors.content.primary
                            },
                        )

                        // Subtitle (hidden for SMALL)
                        effectiveSubtitle?.let { sub ->
                            StyledText(
                                text = sub.toAnnotatedString(LocalDensity.current),
                                style = if (size == SectionSize.BIG_SUBTITLE) {
                                    // The subtitle mirrors the title: large primary text under
                                    // BIG_SUBTITLE, and medium secondary text otherwise.
                                    AppTheme.typography.text.body.large.regular
                                } else {
                                    AppTheme.typography.text.body.medium.regular
                                },
                                color = if (size == SectionSize.BIG_SUBTITLE) {
                                    AppTheme.colors.content.primary
                                } else {
                                    AppTheme.colors.content.secondary
                                },
                            )
                        }

                        // Badges directly below the title when there is no subtitle
                        if (effectiveSubtitle == null) {
                            // With no subtitle, the badges sit inside the text column directly
                            // under the title and share its start edge.
                            ProductBadges(
                                items = effectiveBadges,
                                compact = compact,
                            )
                        }
                    }

                    // Right Column (EndIcon + Property)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // status only affects the drawing when an endIcon is given; without one it
                        // is ignored.
                        if (endIcon != null) {
                            StatusIcon(endIcon, status = status)
                        }
                        // The trailing control is capped at half the measured width, so a 360dp
                        // section gives it at most 180dp and leaves room for the text.
                        PropertyRow(
                            propertyConfig,
                            modifier = Modifier.widthIn(max = maxWidth / 2)
                        )
                    }
                }

                // Badges below the main row when a subtitle is shown
                if (effectiveSubtitle != null) {
                    // With a subtitle, the badges move below the whole row and use the computed
                    // start padding to line up with the text instead of the icon.
                    ProductBadges(
                        items = effectiveBadges,
                        compact = compact,
                        modifier = badgesStartPadding,
                    )
                }
            }
        }

        // Label (hidden for SMALL, below the main content)
        effectiveLabel?.let { lbl ->
            StyledText(
                text = lbl,
                style = AppTheme.typography.text.body.large.regular,
                modifier = Modifier
                    .padding(top = 8.dp),
                color = AppTheme.colors.content.secondary,
            )
        }
    }
}

/**
 * A straight pass-through in which each SectionConfig field goes to the Section parameter of the
 * same name.
 */
@Composable
fun SectionFromConfig(
    config: SectionConfig,
    modifier: Modifier = Modifier
) {
    Section(
        modifier = modifier,
        size = config.size,
        icon = config.icon,
        iconContentDescription = config.iconContentDescription,
        title = config.title,
        subtitle = config.subtitle,
        label = config.label,
        endIcon = config.endIcon,
        status = config.status,
        propertyConfig = config.propertyConfig,
        compact = config.compact,
        badges = config.badges,
        onClick = config.onClick,
    )
}

/**
 * The given modifier goes to whichever control is drawn, which is how Section applies its
 * half-width cap.
 */
@Composable
fun PropertyRow(
    propertyConfig: PropertyConfig,
    modifier: Modifier = Modifier,
) {
    when (propertyConfig) {
        // Nothing is drawn, so the trailing row holds only the optional status icon.
        EmptyProperty -> {
            // No property to display
        }
        is TextProperty -> {
            // Drawn in the interactive color, but the text itself has no click handling; clicks
            // reach the section's own handler.
            StyledText(
                text = propertyConfig.text,
                style = AppTheme.typography.text.label.large,
                modifier = modifier
                    .semantics { },
                color = AppTheme.colors.interactive.primary,
            )
        }
        is ButtonProperty -> {
            // Both branches get the same text, icons, description and onClick; enabled only
            // decides whether the filled button or the text-link form is drawn.
            if (propertyConfig.enabled) {
                ActionButton(
                    modifier,
                    ButtonSize.SMALL,
                    propertyConfig.text,
                    propertyConfig.startIcon,
                    propertyConfig.endIcon,
                    contentDescription = propertyConfig.contentDescription,
                    onClick = propertyConfig.onClick,
                )
            } else {
                ActionTextLink(
                    modifier,
                    ButtonSize.SMALL,
                    propertyConfig.text,
                    propertyConfig.startIcon,
                    propertyConfig.endIcon,
                    contentDescription = propertyConfig.contentDescription,
                    onClick = propertyConfig.onClick,
                )
            }
        }
        is ChevronProperty -> {
            // A purely decorative chevron with no content description, sized 24dp; the direction
            // picks one of three drawables.
            Icon(
                painter = painterResource(
                    id = when (propertyConfig.direction) {
                        ChevronDirection.RIGHT -> R.drawable.nxt_chevron_right
                        ChevronDirection.UP -> R.drawable.nxt_chevron_up
                        ChevronDirection.DOWN -> R.drawable.nxt_chevron_down
                    }
                ),
                contentDescription = null,
                modifier = modifier.size(24.dp),
                tint = AppTheme.colors.content.secondary,
            )
        }
        is SwitchProperty -> {
            // The favorite variant draws an icon whose drawable follows checked instead of a
            // Switch.
            if (propertyConfig.isFavorite) {
                val painter = painterResource(
                    id = if (propertyConfig.checked) R.drawable.nxt_favorite_active else R.drawable.nxt_favorite
                )
                val tint = AppTheme.colors.content.secondary
                val iconModifier = modifier
                    .size(24.dp)
                    .semantics { }
                // The toggle lambda is rebuilt only when a different config arrives, so it always
                // inverts the checked value of the config it was created from.
                val toggle = remember(propertyConfig) {
                    { propertyConfig.onCheckedChange(!propertyConfig.checked) }
                }
                // The icon has its own click target; inside a Section with the default onClick the
                // whole row also toggles, and its merged semantics carry the state.
                Icon(
                    painter = painter,
                    contentDescription = null,
                    modifier = iconModifier.clickable(onClick = toggle),
                    tint = tint,
                )
            } else {
                // Here the Switch passes its own new value to onCheckedChange, and it stays inert
                // while enabled is false.
                Switch(
                    checked = propertyConfig.checked,
                    onCheckedChange = propertyConfig.onCheckedChange,
                    modifier = modifier.semantics { },
                    enabled = propertyConfig.enabled,
                )
            }
        }
        else -> {}
    }
}

/**
 * The modifier parameter is a Dp used as start padding, not a Modifier. An empty list draws
 * nothing, not even the spacer.
 */
@Composable
fun ProductBadges(
    items: List<ProductItem>,
    compact: Boolean,
    modifier: Dp = 0.dp,
) {
    if (items.isNotEmpty()) {
        // The vertical gap is only added when badges follow.
        Spacer(modifier = Modifier.height(AppTheme.spacing.vertical.small))
        // Each item gives its shortName, or name if that is null, and in non-compact mode also its
        // joined longNames; nulls drop out and everything is joined with ", ". For example,
        // shortName "IC" with longNames EC and NJ gives "IC, EC, NJ", or just "IC" when compact.
        val badgeText = remember(items, compact) {
            items.flatMap { listOfNotNull(it.shortName ?: it.name, if (compact) null else it.longNames?.joinToString()) }
                .joinToString()
        }
        // clearAndSetSemantics replaces whatever the signets expose with that single description
        // string.
        ProductSignets(
            Modifier
                .padding(start = modifier)
                .clearAndSetSemantics { contentDescription = badgeText },
            items,
            compact,
        )
    }
}

/**
 * Three demo groups: an empty list, items with name and shortName, and items with a null name, so
 * the badge text comes from shortName plus longNames.
 */
fun sampleSections() = listOf(
    SectionItem(
        title = "emptyList",
        items = emptyList(),
    ),
    SectionItem(
        title = "SignetSingle Examples",
        items = listOf(
            ProductItem(icon = R.drawable.nxt_prod_ice, name = "ICE", shortName = "ICE", color = Color(0xFFE63556)),
            ProductItem(icon = R.drawable.nxt_prod_ic, name = "IC", shortName = "IC", color = Color(0xFFE63556)),
            ProductItem(icon = R.drawable.nxt_prod_reg, name = "reg", color = Color(0xFF64B652)),
            ProductItem(icon = R.drawable.nxt_prod_comm, name = "comm", color = Color(0xFF1C8305)),
            ProductItem(icon = R.drawable.nxt_prod_bus, name = "bus", color = Color(0xFFA848C2)),
            ProductItem(icon = R.drawable.nxt_prod_tram, name = "tram", color = Color(0xFFF19A30)),
        ),
    ),
    SectionItem(
        title = "SignetMultiple Examples",
        items = listOf(
            ProductItem(icon = R.drawable.nxt_prod_ice, name = "ICE", shortName = "ICE", color = Color(0xFFE63556)),
            ProductItem(
                icon = R.drawable.nxt_prod_ic,
                name = null,
                shortName = "IC",
                longNames = listOf("EC", "NJ"),
                color = Color(0xFFE63556),
            ),
            ProductItem(
                icon = R.drawable.nxt_prod_reg,
                name = null,
                shortName = "Regional",
                longNames = listOf("RE", "RB"),
                color = Color(0xFF64B652),
            ),
            ProductItem(
                icon = R.drawable.nxt_prod_comm,
                name = null,
                shortName = "S-Bahn",
                longNames = listOf("1", "2", "3", "4", "5", "6", "7", "8", "21", "51"),
                color = Color(0xFF1C8305),
            ),
            ProductItem(
                icon = R.drawable.nxt_prod_bus,
                name = null,
                shortName = "Bus",
                longNames = listOf("121", "128", "134", "170", "300", "500", "700", "900", "E10"),
                color = Color(0xFFA848C2),
            ),
            ProductItem(
                icon = R.drawable.nxt_prod_tram,
                name = null,
                shortName = "Stadtbahn",
                longNames = listOf("1", "2", "3", "7", "8", "9", "10", "12", "13", "17"),
                color = Color(0xFFF19A30),
            ),
        ),
    ),
)
