/*
 * Converts a wall-clock DateTime to epoch milliseconds by resolving it as an instant in the given
 * zone.
 */
@file:JvmName("DateTimeUtilsKt")

package de.talnolor.utils

import talnolor.DateTime
import talnolor.DateTimeConverter
import talnolor.TimeZoneHolder

fun DateTime.toEpochMilliseconds(
    timeZone: TimeZoneHolder
): Long {
    return DateTimeConverter.toInstant(this, timeZone).toEpochMilliseconds()
}
