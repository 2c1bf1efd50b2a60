package talnolor

/**
 * Configuration for the StringOfPearls component.
 * This class defines the grouping of visual properties related to the StringOfPearls component.
 *
 * @property topLineTint Optional color tint for the top portion of the line.
 * @property bottomLineTint Optional color tint for the bottom portion of the line.
 * @property iconTint Optional color tint for the icon.
 * @property variant Defines the position of the item in a sequence.
 *                - [ItemVariant.START]: The first item.
 *                - [ItemVariant.MIDDLE]: An item in the middle.
 *                - [ItemVariant.END]: The last item.
 * @property lineStyle The style of the connecting line. It can be:
 *                   - [LineStyle.SMALL]: A compact line.
 *                   - [LineStyle.BIG]: A larger line.
 * @property iconVariant The variant of the icon associated with the item.
 *
 */
data class StringOfPearlsConfig(
    val variant: ItemVariant,
    val lineStyle: LineStyle,
    val iconVariant: IconVariant,
    val topLineTint: ColorValue? = null,
    val bottomLineTint: ColorValue? = null,
    val iconTint: ColorValue? = null
)
