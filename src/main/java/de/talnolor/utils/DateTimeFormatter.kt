/*
 * Turns dates and times into display strings. LocalDate2 and LocalTimeValue each build a lazy Text
 * whose pattern comes from a string resource and is applied with the resolving Context's first
 * configured locale; the String variants resolve that Text with a Context straight away.
 * TimeDifference values are first converted to a wall-clock DateTime in the system default zone,
 * then routed through the same date or time builders. Date texts can add a relative today,
 * tomorrow or yesterday label measured against the current clock in DateTimeUtils.
 */
@file:JvmName("DateTimeFormatter")

package de.talnolor.utils

import android.content.Context
import androidx.annotation.StringRes
import de.talnolor.app.MainConfig
import de.talnolor.common.R
import talnolor.DateTime
import talnolor.DateTimeConverter
import talnolor.LocalDate2
import talnolor.LocalTimeValue
import talnolor.TimeDifference
import talnolor.TimeZoneHolder
import talnolor.char
import talnolor.daysUntil
import talnolor.firstElement
import java.util.Locale

/**
 * Applies the pattern directly with the given locale, which defaults to the JVM default locale
 * rather than the one from the app's resources.
 */
fun DateTime.formatFromPattern(pattern: String, locale: Locale = Locale.getDefault()): String {
    return value.format(java.time.format.DateTimeFormatter.ofPattern(pattern, locale))
}

/**
 * JvmOverloads gives Java callers an overload for each trailing default argument.
 */
@JvmOverloads
fun LocalDate2.getDateString(
    context: Context,
    format: DateFormatType = DateFormatType.NORMAL,
    absoluteOnly: Boolean = false,
    continued: Boolean = false
): String {
    return getDateText(format, absoluteOnly, continued).get(context).toString()
}

fun LocalDate2.getDateText(
    format: DateFormatType = DateFormatType.NORMAL,
    absoluteOnly: Boolean = false,
    continued: Boolean = false,
): Text {
    val localDate = value;

    @StringRes val dateFormat: Int
    // Any format type not matched here, NORMAL included, falls back to the plain date format
    // resource.
    when (format) {
        DateFormatType.DESCRIPTION -> dateFormat = R.string.haf_descr_date_format
        DateFormatType.SHORT -> dateFormat = R.string.haf_date_format_short
        DateFormatType.SHORT_NODAY -> dateFormat = R.string.haf_date_format_short_noday
        DateFormatType.VERY_SHORT -> dateFormat = R.string.haf_date_format_xshort
        DateFormatType.LONG -> dateFormat = R.string.haf_date_format_long
        else -> dateFormat = R.string.haf_date_format
    }

    // The pattern is only read and applied when the Text is resolved, so the locale comes from
    // whichever Context resolves it.
    val absoluteDateFormat = Text.Combine(
        Text.FromResource(dateFormat)
    ) { context, inputs ->
        val format = inputs.firstElement().toString()
        val formatter = java.time.format.DateTimeFormatter.ofPattern(format)
            .withLocale(context.resources.configuration.locales.get(0))
        formatter.format(localDate)
    }

    if (absoluteOnly) {
        return absoluteDateFormat
    }

    // Counts days from today's date on the current clock to this date. For example, if today is a
    // Monday and this date is the following Tuesday, the result is 1 and the tomorrow label is
    // chosen. Any difference other than -1, 0 or 1 gets no relative label.
    val difference = DateTimeUtils.nowAsSystemDateTime().date().daysUntil(this)
    val relativeDateFormat = when (difference) {
        1 -> Text.FromResource(
            id = if (continued) R.string.haf_date_tomorrow_cont else R.string.haf_date_tomorrow,
        )

        0 -> Text.FromResource(
            id = if (continued) R.string.haf_date_today_cont else R.string.haf_date_today,
        )

        -1 -> Text.FromResource(
            id = if (continued) R.string.haf_date_yesterday_cont else R.string.haf_date_yesterday,
        )

        else -> null
    }

    // Without a relative label only the absolute date is returned; otherwise both texts fill a
    // combining resource, and a different one is used when continued is set.
    return when {
        relativeDateFormat == null -> absoluteDateFormat
        continued -> Text.FromResource(R.string.haf_date_format_prefer_relative_only,
            relativeDateFormat, absoluteDateFormat
        )
        else -> Text.FromResource(R.string.haf_date_format_combined,
            relativeDateFormat, absoluteDateFormat
        )
    }

}

@JvmOverloads
fun TimeDifference.getSystemDateString(
    context: Context,
    format: DateFormatType = DateFormatType.NORMAL,
    absoluteOnly: Boolean = false,
    continued: Boolean = false
): String {
    // The conversion uses the system default zone, so the same TimeDifference can show a different
    // date on a device set to another zone.
    return DateTimeConverter.toDateTime(this, TimeZoneHolder.systemDefault()).date()
        .getDateString(context, format, absoluteOnly, continued)
}

fun TimeDifference.getSystemDateText(
    format: DateFormatType = DateFormatType.NORMAL,
    absoluteOnly: Boolean = false,
    continued: Boolean = false
): Text {
    return DateTimeConverter.toDateTime(this, TimeZoneHolder.systemDefault()).date()
        .getDateText(format, absoluteOnly, continued)
}

fun TimeDifference.getSystemTimeString(context: Context): String {
    return DateTimeConverter.toDateTime(this, TimeZoneHolder.systemDefault()).time().getTimeString(context)
}

fun TimeDifference.getSystemTimeText(): Text {
    return DateTimeConverter.toDateTime(this, TimeZoneHolder.systemDefault()).time().getTimeText()
}

/**
 * The pattern is fixed as hour:minute:second.fraction and ignores both locale and the configured
 * 12 or 24 hour choice.
 */
fun LocalTimeValue.getTimeStampString() =
    LocalTimeValue.buildFormat {
        hour()
        char(':')
        minute()
        char(':')
        second()
        char('.')
        secondFraction()
    }.format(this)

fun LocalTimeValue.getTimeString(context: Context): String {
    return getTimeText().get(context).toString()
}

fun LocalTimeValue.getTimeText(): Text {
    val localTime = value
    // When isUnsupported() is true the 24-hour format is used, otherwise the 12-hour one.
    val timeFormat =
        if (MainConfig.instance.isUnsupported()) R.string.haf_time_format_24 else R.string.haf_time_format_12
    val displayFormat = Text.Combine(
        Text.FromResource(timeFormat)
    ) { context, inputs ->
        val format = inputs.firstElement().toString()
        val formatter = java.time.format.DateTimeFormatter.ofPattern(format)
            .withLocale(context.resources.configuration.locales.get(0))
        formatter.format(localTime)
    }

    return if (!MainConfig.instance.isUnsupported()) {
        // Hours 0 to 11 get the AM resource and 12 to 23 the PM one, so 12:30 counts as PM; the
        // marker is joined to the formatted time through plus.
        val id = if (localTime.hour < 12) R.string.haf_time_am else R.string.haf_time_pm
        displayFormat.plus(id)
    } else {
        displayFormat
    }
}
