/*
 * Distance formatting options: metric units and a dot separator by default.
 */
package de.talnolor.utils

data class FormatterConfiguration(
    val imperialLengthUnits: Boolean = false,
    val decimalSeparator: String = "."
)
