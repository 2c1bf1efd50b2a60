/*
 * Top-level distance helpers: one returns a finished string for a given Context, the other returns
 * a Text that resolves resources only when a context is supplied later. Both give empty output for
 * negative meters. Both read the options fresh on each call from MainConfig and the default
 * DecimalFormat.
 */
@file:JvmName("FormattersKt")

package de.talnolor.utils

import android.content.Context
import android.icu.text.DecimalFormat
import de.talnolor.app.MainConfig

fun formatDistance(context: Context, meters: Int): String {
    if (meters < 0) {
        return ""
    }
    return DistanceFormatter(ClimuliResourceProvider(context), createFormatterConfiguration()).formatDistance(meters)
}

fun formatDistance(meters: Int): Text {
    if (meters < 0) {
        return Text.Empty
    }
    val delegate = LazyDistanceFormatter(createFormatterConfiguration()).formatDistanceText(meters)
    return Text.Combine { context, _ ->
        val resourceProvider = ClimuliResourceProvider(context)
        delegate.resolve(resourceProvider)
    }
}

fun createFormatterConfiguration() = FormatterConfiguration(
    imperialLengthUnits = MainConfig.instance.getBoolean("USE_MILE_DISTANCE", false),
    decimalSeparator = decimalSeparator
)

private val decimalSeparator
    get() = DecimalFormat().decimalFormatSymbols?.decimalSeparator?.toString() ?: "."
