/*
 * Pairs a drawable resource with the color resource used to tint it.
 */
package de.talnolor.maps.data

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class PositionIcon(@DrawableRes val iconResId: Int, @ColorRes val tintResId: Int)
