/*
 * Groups a surface's side margin, vertical gap and nested DesignSystemSectionLvl3 dimensions as an
 * immutable value.
 */
package talnolor

import androidx.compose.ui.unit.Dp

data class DesignSystemGlobalDimensionsSurfaceLvl2(
    val marginLeftRight: Dp,
    val gapVertical: Dp,
    val sectionLvl3: DesignSystemSectionLvl3
)
