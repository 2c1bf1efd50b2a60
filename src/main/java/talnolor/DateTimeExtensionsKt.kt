/*
 * Combines this date's year, month and day with the given hour and minute, with the last two
 * fields set to zero.
 */
package talnolor

fun LocalDate2.toDateTime(hour: Int, minute: Int): DateTime {
    return DateTime(date.year, date.monthValue, date.dayOfMonth, hour, minute, 0, 0)
}
