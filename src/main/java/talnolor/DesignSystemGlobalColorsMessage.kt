package talnolor

/**
 * Global colors of design system messages.
 *
 * @param info the colors of info messages
 * @param error the colors of error messages
 * @param success the colors of success messages
 * @param warning the colors of warning messages
 */
data class DesignSystemGlobalColorsMessage(
    val info: FabColorSet = FabColorSet(ColorValues.defaultColor),
    val error: FabContainerColorSet = FabContainerColorSet(ColorValues.defaultColor),
    val success: ExtendedFabColorSet = ExtendedFabColorSet(ColorValues.defaultColor),
    val warning: ExtendedFabContainerColorSet = ExtendedFabContainerColorSet(ColorValues.defaultColor),
)
