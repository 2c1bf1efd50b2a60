/*
 * Holds the application's time source and the helpers built on it. A single mutable Clock2 starts
 * as the system clock and can be replaced through setClock or setSystemClock. It backs now(), the
 * epoch millis property, the ticking flow and the until-now calculation, so swapping it changes
 * the current time for all of these callers at once. Conversions between DateTime and instants go
 * through DateTimeConverter with an explicit zone, and arithmetic is done on the instant before
 * converting back. parseInstant reads ISO local date-times with an optional offset.
 */
package de.talnolor.utils

import talnolor.Clock2
import talnolor.DateTime
import talnolor.DateTimeConverter
import talnolor.DurationUnit
import talnolor.Flow
import talnolor.LocalTimeValue
import talnolor.SafeFlow
import talnolor.TimeDifference
import talnolor.TimeZoneHolder
import talnolor.TimestampMath
import talnolor.ZoneQuery
import talnolor.delay
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatterBuilder

/**
 * Provides access to time-related functions
 */
object DateTimeUtils {
    private var clock: Clock2
    /**
     * Accepts an ISO local date-time followed by no offset or by one offset written as +HH:MM,
     * +HHMM or +HH. A zero offset may also appear as +00:00, +0000 or Z respectively.
     */
    private val isoFormatter = DateTimeFormatterBuilder()
        .append(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        .optionalStart().appendOffset("+HH:MM", "+00:00").optionalEnd()
        .optionalStart().appendOffset("+HHMM", "+0000").optionalEnd()
        .optionalStart().appendOffset("+HH", "Z").optionalEnd()
        .toFormatter()

    init {
        clock = Clock2.System
    }

    /**
     * Sets the time source to use for the application.
     */
    @JvmStatic
    fun setClock(newClock: Clock2) {
        // Replacing the clock affects every later call in this object, including flows already
        // running, because they call now() on each tick.
        this.clock = newClock
    }

    /**
     * Sets the system clock as the time source for the application.
     */
    @JvmStatic
    fun setSystemClock() {
        clock = Clock2.System
    }

    /**
     * Returns the current application time from [clock].
     */
    @JvmStatic
    fun now(): TimeDifference {
        return clock.now()
    }

    /**
     * Returns the system's local date-time.
     */
    @JvmStatic
    fun nowAsSystemDateTime(): DateTime {
        return DateTimeConverter.toDateTime(now(), TimeZoneHolder.systemDefault())
    }

    /**
     * Returns the milliseconds since the unix epoch.
     */
    @JvmStatic
    val currentTimeMillis: Long
        get() = clock.now().toEpochMilliseconds()

    /**
     * Emits the current time immediately and then again after each intervalMillis delay, without
     * end; the flow only stops when its collector stops collecting.
     */
    fun currentTimeAsFlow(intervalMillis: Long = 1000): Flow<TimeDifference> {
        return SafeFlow<TimeDifference> {
            while (true) {
                emit(now())
                delay(intervalMillis)
            }
        }
    }

    fun parseInstant(isoDateTime: String): TimeDifference {
        val query = ZoneQuery();
        // Input that does not match isoFormatter makes parse throw. The local date-time and zone
        // are then recombined into an instant, so the offset written in the text decides which
        // instant is returned.
        val parsed = isoFormatter.parse(isoDateTime, query) as ZonedDateTime
        val time = DateTime(parsed.toLocalDateTime())
        val zone = TimeZoneHolder.fromZoneId(parsed.zone)
        return DateTimeConverter.toInstant(time, zone)
    }

    fun DateTime.plusMinutes(minutes: Int, timeZone: TimeZoneHolder): DateTime {
        val currentTimestamp = DateTimeConverter.toInstant(this, timeZone)
        // Adding on the instant rather than on the wall-clock fields means a zone offset change
        // within the interval shows up in the resulting local time; negative values subtract.
        val newTimestamp = TimestampMath.plus(currentTimestamp, minutes, DurationUnit.MINUTES)
        return DateTimeConverter.toDateTime(newTimestamp, timeZone)
    }

    fun DateTime.plusSeconds(seconds: Int, timeZone: TimeZoneHolder): DateTime {
        val currentTimestamp = DateTimeConverter.toInstant(this, timeZone)
        val newTimestamp = TimestampMath.plus(currentTimestamp, seconds, DurationUnit.SECONDS)
        return DateTimeConverter.toDateTime(newTimestamp, timeZone)
    }

    /**
     * Seconds and smaller fields are dropped before subtracting, so 10:00:59 to 10:01:00 counts as
     * 1 minute while 10:00:00 to 10:00:59 counts as 0. The result is negative when other is
     * earlier.
     */
    fun DateTime.minutesUntil(other: DateTime, timeZone: TimeZoneHolder): Int {
        val currentTimestamp = DateTimeConverter.toInstant(
            DateTime(
                date(),
                LocalTimeValue(
                    time().hour(),
                    time().minute()
                )
            ), // Only hour and minute are kept, seconds are dropped
            timeZone
        )
        val otherTimestamp = DateTimeConverter.toInstant(
            DateTime(
                other.date(),
                LocalTimeValue(
                    other.time().hour(),
                    other.time().minute()
                )
            ), // Only hour and minute are kept, seconds are dropped
            timeZone
        )
        val durationNano = otherTimestamp.minus(currentTimestamp)
        return durationNano.inWholeMinutes().toInt()
    }

    fun DateTime.minutesUntilNow(timeZone: TimeZoneHolder): Int {
        // The result is positive when this date-time lies before the current clock time.
        return minutesUntil(DateTimeConverter.toDateTime(now(), timeZone), timeZone)
    }
}
