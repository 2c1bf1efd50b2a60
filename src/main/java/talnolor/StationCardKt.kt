/*
 * Draws one entry of a vertical station list: a left column with connecting lines and a marker,
 * and a right column with the station name, extra texts, times, a label icon and an optional
 * message. StationContent measures the right column's height and the centre of the first text line
 * after layout. It stores both in state and passes them to StringOfPearls, which places the
 * TypeIndicator marker at that centre and draws Connector lines above and below it. Both measured
 * values start at zero, so the first frame lays out the left column with no height, and the state
 * updates cause a recomposition. iconSizeFor is shared, so the marker size and the line lengths
 * agree.
 */
package talnolor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import kotlin.math.max

@Composable
fun StationContent(
    modifier: Modifier = Modifier,
    stationText: String,
    isBold: Boolean = false,
    isHighlighted: Boolean = false,
    icon: Painter? = null,
    status: ItemStatus = ItemStatus.INFO,
    topText: String? = null,
    bottomText: String? = null,
    topTime: TimeConfig? = null,
    bottomTime: TimeConfig? = null,
    label: ItemLabel? = null,
    stringOfPearlsConfig: StringOfPearlsConfig,
    messageData: MessageData? = null,
    onClick: (() -> Unit)? = null
) {
    // Abstand zwischen Perlenkette und Inhalt, zugleich oberer Innenabstand der Stationszeile
    val iconPadding = 4.dp

    // spacedBy(iconPadding) puts 4 dp between the 32 dp pearl column and the content column.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(iconPadding)) {
        val density = LocalDensity.current
        // Both values are written from onGloballyPositioned callbacks below and read by
        // StringOfPearls, so each layout change recomposes the left column to follow the content.
        var contentHeight by remember { mutableStateOf(0.dp) }
        var indicatorCenter by remember { mutableStateOf(0.dp) }

        // Line colours that are null in the config fall back to the secondary content colour.
        val topLineTint = stringOfPearlsConfig.topLineColor?.color ?: AppTheme.colors.content.secondary
        val bottomLineTint = stringOfPearlsConfig.bottomLineColor?.color ?: AppTheme.colors.content.secondary

        // The value passed as lineWidth is a vertical centre, not a width. It is the label's y
        // inside its own Row plus half the font size, plus the 4 dp top padding of the clickable
        // row, because positionInParent does not include that padding.
        StringOfPearls(
            modifier = Modifier.width(32.dp).height(contentHeight),
            variant = stringOfPearlsConfig.variant,
            lineStyle = stringOfPearlsConfig.lineStyle,
            iconVariant = stringOfPearlsConfig.iconVariant,
            lineWidth = (indicatorCenter + iconPadding).value,
            topLineTint = topLineTint,
            bottomLineTint = bottomLineTint,
            iconTint = stringOfPearlsConfig.iconColor
        )

        Column(
            modifier = Modifier.onGloballyPositioned {
                // The height covers the name, the texts, the times and the message, so the
                // connector spans the whole entry.
                contentHeight = with(density) { it.size.height.toDp() }
            }
        ) {
            Row(
                modifier = Modifier.padding(top = iconPadding).then(
                    if (onClick != null) {
                        Modifier.pressFeedback().clickable { onClick() }
                    } else {
                        Modifier.semantics(mergeDescendants = true) {}
                    }
                ),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // weight(1f) gives the name column whatever width is left after the 120 dp time
                // column and the optional 24 dp label icon.
                Column(modifier = Modifier.weight(1f)) {
                    Row {
                        val textStyle = if (isBold) {
                            AppTheme.typography.text.body.large.bold
                        } else {
                            AppTheme.typography.text.body.large.regular
                        }
                        // Placeholder takes TextUnit sizes. Density.toSp divides by the font
                        // scale, so the icon box stays 20 dp however large the user's text is.
                        val inlineIconSize = with(density) { 20.dp.toSp() }
                        val stationLabel = buildAnnotatedString {
                            append(stationText)
                            if (icon != null) {
                                // The placeholder is only appended when an icon exists, so without
                                // an icon the inlineContent entry is never used.
                                appendInlineContent("[INLINED_ICON]", "Icon")
                            }
                        }
                        // Highlighted stations are shown in the secondary colour instead of the
                        // primary one.
                        val textColor = if (isHighlighted) {
                            AppTheme.colors.content.secondary
                        } else {
                            AppTheme.colors.content.primary
                        }
                        AnnotatedStyledText(
                            text = stationLabel,
                            style = textStyle,
                            // Mitte der ersten Textzeile, an der der Typ-Indikator ausgerichtet wird
                            modifier = Modifier.onGloballyPositioned {
                                indicatorCenter = with(density) {
                                    it.positionInParent().y.toDp() + (textStyle.fontSize / 2).toDp()
                                }
                            },
                            color = textColor,
                            inlineContent = mapOf(
                                "[INLINED_ICON]" to InlineTextContent(
                                    Placeholder(inlineIconSize, inlineIconSize, PlaceholderVerticalAlign.Center)
                                ) {
                                    if (icon != null) {
                                        StatusIcon(icon, status = status)
                                    }
                                }
                            )
                        )
                    }
                    if (topText != null) {
                        StyledText(
                            text = topText,
                            style = AppTheme.typography.text.body.small.regular,
                            color = AppTheme.colors.content.secondary
                        )
                    }
                    if (bottomText != null) {
                        StyledText(
                            text = bottomText,
                            style = AppTheme.typography.text.body.small.regular,
                            color = AppTheme.colors.content.secondary
                        )
                    }
                }
                // requiredWidth keeps the time column at exactly 120 dp, even when the row's
                // constraints are narrower.
                Column(modifier = Modifier.requiredWidth(120.dp)) {
                    if (topTime != null) {
                        // The copy restyles the time to match the row. For example, isBold = true
                        // with iconStyle ICON gives BODY3 text and keeps ICON. Any other iconStyle
                        // is replaced with BODY3.
                        TimeText(
                            topTime.copy(
                                textStyle = if (isBold) TextStyleKey.BODY3 else TextStyleKey.BODY3_DEFAULT,
                                iconStyle = if (topTime.iconStyle != IconSizeKey.ICON) IconSizeKey.BODY3 else IconSizeKey.ICON
                            )
                        )
                    }
                    if (bottomTime != null) {
                        TimeText(
                            bottomTime.copy(
                                textStyle = if (isBold) TextStyleKey.BODY3 else TextStyleKey.BODY3_DEFAULT,
                                iconStyle = if (bottomTime.iconStyle != IconSizeKey.ICON) IconSizeKey.BODY3 else IconSizeKey.ICON
                            )
                        )
                    }
                }
                // The label icon has no content description, so it is skipped by accessibility
                // services.
                if (label != null) {
                    Icon(
                        painter = painterResource(label.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = AppTheme.colors.content.secondary
                    )
                }
            }
            // The message sits inside the measured column, so it adds to contentHeight and the
            // pearl line runs alongside it.
            if (messageData != null) {
                MessageIndicator(
                    items = messageData.items,
                    title = messageData.title,
                    text = messageData.text,
                    type = messageData.type
                )
            }
        }
    }
}


@Composable
fun StationContentFromConfig(config: StationBoardItem) {
    // Forwards every item field unchanged and uses the default Modifier.
    return StationContent(
        stationText = config.stationText,
        stringOfPearlsConfig = config.stringOfPearlsConfig,
        isBold = config.isBold,
        isHighlighted = config.isHighlighted,
        icon = config.icon,
        status = config.status,
        topText = config.topText,
        bottomText = config.bottomText,
        topTime = config.topTime,
        bottomTime = config.bottomTime,
        label = config.label,
        messageData = config.messageData,
        onClick = config.onClick
    )
}


// lineWidth: vertikale Mitte des Typ-Indikators in dp
@Composable
fun StringOfPearls(
    modifier: Modifier = Modifier,
    variant: ItemVariant,
    lineStyle: LineStyle,
    iconVariant: IconVariant,
    lineWidth: Float = 0f,
    topLineTint: Color = AppTheme.colors.content.secondary,
    bottomLineTint: Color = AppTheme.colors.content.secondary,
    iconTint: ColorValue? = null
) {
    // BoxWithConstraints exposes maxHeight, which is the height the caller set (contentHeight in
    // StationContent).
    BoxWithConstraints(modifier = modifier) {
        val indicatorSize = iconSizeFor(iconVariant)
        // Oberkante des Indikators, nicht oberhalb des oberen Rands
        val indicatorTop = max(lineWidth - indicatorSize / 2, 0f)
        // Die Linien reichen 2 dp in den Indikator hinein
        val topLineHeight = indicatorTop + 2
        // Worked example for Medium (size 14) with a centre of 16 and a height of 60: indicatorTop
        // is 9 and topLineHeight is 11. bottomLineHeight is 60 - 14 - 9 + 2 = 39, so the bottom
        // line starts at 21, inside the marker span 9..23.
        val bottomLineHeight = maxHeight.value - indicatorSize - indicatorTop + 2
        // START has no line above the marker and END has none below it. Any other variant draws
        // both lines.
        if (variant != ItemVariant.START) {
            Connector(Modifier.height(topLineHeight.dp).align(Alignment.TopCenter), lineStyle, topLineTint)
        }
        if (variant != ItemVariant.END) {
            Connector(Modifier.height(bottomLineHeight.dp).align(Alignment.BottomCenter), lineStyle, bottomLineTint)
        }
        // The marker is drawn last so it covers the 2 dp line overlap. It is aligned to the top
        // and shifted down by indicatorTop.
        TypeIndicator(
            Modifier.align(Alignment.TopCenter).offset(x = 0.dp, y = indicatorTop.dp),
            iconVariant,
            iconTint
        )
    }
}


@Composable
fun TypeIndicator(
    modifier: Modifier = Modifier,
    iconVariant: IconVariant,
    tint: ColorValue? = null
) {
    val iconSize = iconSizeFor(iconVariant)
    // An explicit tint wins. Otherwise Text and Small use neutral medium, Medium and Dot use
    // secondary, and every other variant uses primary.
    val color = tint?.color ?: when (iconVariant) {
        IconVariant.Text, IconVariant.Small -> AppTheme.palette.neutral.medium
        IconVariant.Medium, IconVariant.Dot -> AppTheme.colors.content.secondary
        else -> AppTheme.colors.content.primary
    }
    val indicatorModifier = modifier.size(iconSize.dp)
    // An iconRes of 0 means the variant has no drawable, so a ring is drawn instead.
    if (iconVariant.iconRes != 0) {
        Icon(
            painter = painterResource(iconVariant.iconRes),
            contentDescription = null,
            modifier = indicatorModifier,
            tint = color
        )
    } else {
        // Ohne Icon wird ein Kreis gezeichnet, bei der mittleren Variante mit dickerem Rand
        val strokeWidth = (if (iconVariant == IconVariant.Medium) 3.5 else 1.5).dp
        Canvas(modifier = indicatorModifier) {
            val stroke = strokeWidth.toPx()
            // The radius is shrunk by half the stroke so the ring stays inside its box. For
            // example, a 14 dp Medium ring with a 3.5 dp stroke has radius 5.25 dp, and its outer
            // edge lands at 7 dp.
            drawCircle(color = color, radius = (size.minDimension - stroke) / 2, style = Stroke(width = stroke))
        }
    }
}

@Composable
fun Connector(
    modifier: Modifier = Modifier,
    lineStyle: LineStyle,
    tint: Color = AppTheme.colors.content.secondary
) {
    // SMALL lines are 1 dp wide and every other style is 3 dp wide.
    val smallLine = lineStyle == LineStyle.SMALL
    val lineWidth = if (smallLine) 1f else 3f
    // Callers usually set only a height, so defaultMinSize gives the Canvas a width at least as
    // wide as the stroke. The line is drawn down the horizontal centre for the full height.
    Canvas(modifier = modifier.defaultMinSize(minWidth = lineWidth.dp)) {
        drawLine(
            color = tint,
            start = Offset(center.x, 0f),
            end = Offset(center.x, size.height),
            strokeWidth = lineWidth.dp.toPx()
        )
    }
}


/**
 * Returns marker sizes in dp as Float. StringOfPearls uses them to place the marker and size the
 * lines, and TypeIndicator uses them to size the marker.
 */
fun iconSizeFor(variant: IconVariant): Float = when (variant) {
    is IconVariant.Medium -> 14f
    is IconVariant.Small -> 12f
    is IconVariant.Dot, is IconVariant.Text -> 10f
    else -> 32f
}
