/*
 * Turns a JourneyStop's arrival or departure times into display text, either as a countdown from
 * now or as a clock time with delay. Visible output is a Spannable with colors, text styles,
 * strikethrough and an optional real-time icon, and matching plain strings serve as descriptions.
 * The public mutable fields configure the output and are read on every call, so they must be set
 * before formatting. getDelayMinutes supplies the delay to the time, description and kids-delay
 * paths, and getDelayColor maps those minutes to a color through integer thresholds looked up by
 * resource name. The countdown paths fall back to the clock-time paths when no countdown can be
 * shown.
 */
package de.talnolor.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.text.style.TextAppearanceSpan

import de.talnolor.app.MainConfig

import talnolor.ColorResolver
import talnolor.ColorValue
import talnolor.DateTimeConverter
import talnolor.DurationUtils
import talnolor.JourneyStop
import talnolor.LocalDate2
import talnolor.LocalTime2
import talnolor.Location
import talnolor.TimeConverter
import talnolor.TimeZoneHolder

import kotlin.math.abs

class RealtimeFormatter(private val context: Context) {
    /**
     * Only when true does a canceled stop get the cancel color and strikethrough; otherwise a
     * canceled stop is handled like any other and may still show its delay.
     */
    var showCancelation: Boolean = false
    /**
     * Drawable resource for the real-time icon; 0 makes getIconSpan return an empty string, so no
     * icon appears.
     */
    var rtIconResId: Int = 0
    var timeTextStyleId: Int = 0
    /**
     * Applied only when greater than 0, while timeTextStyleId is applied unconditionally.
     */
    var delayTextStyleId: Int = 0
    var showDelay: Boolean = true
    /**
     * When false, the delay text starts on a new line below the time.
     */
    var sameLineDelay: Boolean = true
    /**
     * Inserted into the threshold resource names read by getDelayColor; the companion constants
     * are the expected values.
     */
    var delayColorResource: String = DELAY_COLOR_CONNECTION
    /**
     * Read from MainConfig once, at construction; later config changes reach this instance only if
     * the field is reassigned.
     */
    var delayedTimeFormat: MainConfig.DelayedTimeFormat =
        MainConfig.instance.getDelayedTimeFormat()
    /**
     * -1 disables clamping of icon bounds in getIconSpan.
     */
    var iconMaxSize: Int = -1

    /**
     * Places arrTime() or depTime() on baseDay, converts it to an instant in the system default
     * zone, and returns the minutes from now until then. The result is negative once that moment
     * has passed, and null when the time or baseDay is missing. Example: 10:30 on baseDay with now
     * at 10:12 gives 18.
     */
    private fun getCountdownMinutes(
        stop: JourneyStop,
        baseDay: LocalDate2?,
        atArrival: Boolean,
    ): Int? {
        val time = if (atArrival) stop.arrTime() else stop.depTime()
        return time?.let {
            baseDay?.let { it1 ->
                DateTimeConverter.toInstant(
                    TimeConverter.toDateTime(
                        it1,
                        it,
                    ),
                    TimeZoneHolder.systemDefault(),
                )
            }
        }?.let { it2 -> DurationUtils.toMinutes(it2.minus(DateTimeUtils.now())).toInt() }
    }

    /**
     * Chooses by sign: negative uses the "vor" plurals with the magnitude, zero uses the fixed
     * "now" string, and positive uses the "in" plurals. z selects the haf_descr_ resources, which
     * getCountdownDescription uses, instead of the haf_format_ ones that visible countdowns use.
     * For example, i = -3 passes 3 as both quantity and argument.
     */
    fun getCountdownText(i: Int, z: Boolean): String {
        return when {
            i < 0 -> {
                context.resources.getQuantityString(
                    if (z) de.talnolor.common.R.plurals.haf_descr_stationlist_countdown_vor else de.talnolor.common.R.plurals.haf_format_stationlist_countdown_vor_plural,
                    abs(i),
                    abs(i),
                )
            }
            i == 0 -> context.getString(de.talnolor.common.R.string.haf_format_stationlist_countdown_now)
            else -> context.resources.getQuantityString(
                if (z) de.talnolor.common.R.plurals.haf_descr_stationlist_countdown_in else de.talnolor.common.R.plurals.haf_format_stationlist_countdown_in,
                abs(i),
                abs(i),
            )
        }
    }

    fun getIconSpan(i: Int): SpannableString {
        // A resource id of 0 and an unresolvable drawable both give an empty string, so callers
        // can append the result unconditionally.
        if (i == 0) {
            return SpannableString("")
        }
        val icon: Drawable? = ColorResolver.DrawableAccess.getDrawable(context, i)
        val nullSpan = SpannableString("")
        val span = icon?.let {
            // The image covers only the second non-breaking space (index 1 to 2), so the first
            // stays as a gap between the preceding text and the icon.
            val s = SpannableString("\u00A0\u00A0")
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            // If either side exceeds the set maximum, the bounds become an iconMaxSize square and
            // the aspect ratio is lost; for example, 48x32 with a maximum of 24 becomes 24x24.
            if (iconMaxSize > -1 && (it.intrinsicWidth > iconMaxSize || it.intrinsicHeight > iconMaxSize)) {
                it.setBounds(0, 0, iconMaxSize, iconMaxSize)
            }
            s.setSpan(ImageSpan(it, ImageSpan.ALIGN_BASELINE), 1, s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            s
        }
        return span ?: nullSpan
    }

    /**
     * Missing countdown minutes give an empty string, not the time description.
     */
    fun getCountdownDescription(stop: JourneyStop, baseDay: LocalDate2?, atArrival: Boolean): String {
        val minutes = getCountdownMinutes(stop, baseDay, atArrival) ?: return ""
        val countdown = minutes.let {
            // Beyond MAX_COUNTDOWN_TIME (90 unless configured) in either direction the countdown
            // is null, and the method returns getTimeDescription instead; both 95 and -95 do this.
            if (abs(it) > MainConfig.instance.getInt("MAX_COUNTDOWN_TIME", 90)) {
                null
            } else {
                getCountdownText(it, true).let { text ->
                    val rtStatus =
                        if (atArrival) stop.arrRTTime else stop.depRTTime
                    // The real-time status phrase is added whenever a real-time value exists, even
                    // if it equals the schedule.
                    if (rtStatus != null) {
                        text + " " + context.getString(de.talnolor.common.R.string.haf_descr_stationtable_rt_icon_status)
                    } else {
                        text
                    }
                }
            }
        } ?: return getTimeDescription(stop, baseDay, atArrival)
        return countdown
    }

    /**
     * Gibt, sofern vorhanden, an, ob die Verspätung für das Journey Stop geschätzt ist.
     * Zurückgegeben wird dann ein String, der die Minuten anzeigt und ggf. noch das "ca. " voranstellt.
     *
     * @param stop Stop
     * @param referenceDate Bezugstag
     * @param atArrival true, wenn die Verspätung an der Ankunft angezeigt werden soll
     * @return ausgegebener String
     */
    fun getDelayAsString(stop: JourneyStop, referenceDate: LocalDate2, atArrival: Boolean): String {
        // One atArrival choice selects both the minutes and the estimated flag, so they always
        // come from the same side.
        return getDelayAsString(getDelayMinutes(stop, referenceDate, atArrival), if (atArrival) stop.arrEstimated else stop.depEstimated)
    }

    /**
     * Gibt, sofern vorhanden, an, ob die Verspätung für das Journey Stop geschätzt ist.
     * Zurückgegeben wird dann ein String, der die Minuten anzeigt und ggf. noch das "ca. " voranstellt.
     *
     * @param minutes Minuten Verspätung
     * @param estimated true, wenn die Verspätung geschätzt ist
     * @return ausgegebener String
     */
    fun getDelayAsString(minutes: Int?, estimated: Boolean): String {
        if (minutes == null) {
            return ""
        }
        // Zero never gets the circa prefix and uses the positive format. For example, -3 with
        // estimated set gives circa followed by the negative format filled with 3.
        val ca =
            if (minutes != 0 && estimated) context.getString(de.talnolor.common.R.string.haf_delay_circa) else ""
        return if (minutes >= 0) {
            ca + context.getString(
                de.talnolor.common.R.string.haf_delay_format_positive,
                minutes,
            )
        } else {
            ca + context.getString(
                de.talnolor.common.R.string.haf_delay_format_negative,
                -minutes,
            )
        }
    }

    /**
     * Gibt die Verspätung als !Minuten-Integer! zurück
     *
     * @param stop Stop
     * @param baseDay Bezugstag
     * @param atArrival true, wenn die Verspätung an der Ankunft angezeigt werden soll (ansonsten Abfahrt)
     * @return Verspätung als Integer
     */
    fun getDelayMinutes(stop: JourneyStop, baseDay: LocalDate2?, atArrival: Boolean): Int? {
        // Any missing scheduled or real-time value, or a missing baseDay, gives null rather than
        // 0.
        val schedTime = (if (atArrival) stop.arrSchedTime else stop.depSchedTime) ?: return null
        val rtTime = (if (atArrival) stop.arrRTTime else stop.depRTTime) ?: return null
        if (baseDay == null) return null

        val tz = TimeZoneHolder.systemDefault()

        // Both times are anchored on the same baseDay and zone, so the result is their clock
        // difference. Scheduled 10:00 with real 10:07 gives 7; real 09:58 gives -2.
        val scheduledDTM = DateTimeConverter.toInstant(
            TimeConverter.toDateTime(
                baseDay,
                schedTime,
            ),
            tz,
        )
        val rtDTM = DateTimeConverter.toInstant(
            TimeConverter.toDateTime(
                baseDay,
                rtTime,
            ),
            tz,
        )

        val delayDTM = rtDTM.minus(scheduledDTM)
        return DurationUtils.toMinutes(delayDTM).toInt()
    }

    @SuppressLint("DiscouragedApi")
    fun getDelayColor(forcedColor: ColorValue?, delay: Int?, resourceId: String): ColorValue {
        // A forced color from the stop overrides all threshold rules.
        forcedColor?.let { return it }
        val delTypeBefore: Int
        val delTypeOnTime: Int
        val delTypeToLate: Int
        val res = context.resources
        if (delay == null) {
            // getIdentifier returns 0 for a missing resource. For an unknown delay, only whether
            // the _unknown integer exists decides the color; its value is never read.
            val idBefore = res.getIdentifier(
                "haf_time_" + resourceId + "_unknown",
                "integer",
                context.packageName,
            )
            return if (0 != idBefore) {
                getTalnolorColor(
                    context,
                    de.talnolor.common.R.color.haf_connection_rt_unknown,
                )
            } else {
                getTalnolorColor(
                    context,
                    de.talnolor.common.R.color.haf_connection_ontime,
                )
            }
        } else {
            val idBefore = res.getIdentifier(
                "haf_time_" + resourceId + "_before",
                "integer",
                context.packageName,
            )
            val idOnTime = res.getIdentifier(
                "haf_time_" + resourceId + "_intime",
                "integer",
                context.packageName,
            )
            val idToLate = res.getIdentifier(
                "haf_time_" + resourceId + "_toolate",
                "integer",
                context.packageName,
            )
            // Missing thresholds default to -1 (before), 0 (on time) and 1 (too late).
            delTypeBefore = if (idBefore > 0) res.getInteger(idBefore) else -1
            delTypeOnTime = if (idOnTime > 0) res.getInteger(idOnTime) else 0
            delTypeToLate = if (idToLate > 0) res.getInteger(idToLate) else 1
        }

        // Checks run from late to early and the first match wins. With the defaults, 1 or more
        // gives toolate, 0 gives ontime and -1 or less gives before. The later color needs toolate
        // above ontime + 1; for example, toolate 5 with ontime 0 puts 1 to 4 there.
        return when {
            delay >= delTypeToLate -> {
                getTalnolorColor(
                    context,
                    de.talnolor.common.R.color.haf_connection_toolate,
                )
            }
            delay > delTypeOnTime -> {
                getTalnolorColor(
                    context,
                    de.talnolor.common.R.color.haf_connection_later,
                )
            }
            // Values above the before threshold but not above ontime fall to the else branch;
            // before -3 with ontime 0 makes -2 to 0 on time.
            delay <= delTypeBefore -> {
                getTalnolorColor(
                    context,
                    de.talnolor.common.R.color.haf_connection_before,
                )
            }
            else -> {
                getTalnolorColor(
                    context,
                    de.talnolor.common.R.color.haf_connection_ontime,
                )
            }
        }
    }

    fun getFormattedCountdown(stop: JourneyStop, baseDay: LocalDate2?, atArrival: Boolean): Spannable {
        val schedTime = if (atArrival) stop.arrSchedTime else stop.depSchedTime
        val rtTime = if (atArrival) stop.arrRTTime else stop.depRTTime
        val canceled = if (atArrival) stop.arrCanceled else stop.depCanceled

        // With neither time present there is nothing to show, so an empty builder is returned
        // before any countdown is computed.
        if (schedTime == null && rtTime == null) {
            return SpannableStringBuilder()
        }
        ((getCountdownMinutes(stop, baseDay, atArrival))?.let { min ->
            if (abs(min) > MainConfig.instance.getInt("MAX_COUNTDOWN_TIME", 90)) null
            else min.takeIf { !canceled }
        })?.let {
            // This point is reached only when minutes exist, lie within MAX_COUNTDOWN_TIME and the
            // side is not canceled; otherwise getFormattedTime is used. A present real-time value
            // counts as estimated, which adds the real-time icon.
            return getFormattedCountdown(it, rtTime != null)
        } ?: return getFormattedTime(stop, baseDay, atArrival)
    }

    fun getFormattedKidsDelay(
        stop: JourneyStop,
        referenceDate: LocalDate2,
        atArrival: Boolean,
        longDesc: Boolean,
    ): Spannable {
        // Stays empty when getDelayMinutes returns null.
        val str = SpannableStringBuilder()

        val estimated = if (atArrival) stop.arrEstimated else stop.depEstimated
        val minutes = getDelayMinutes(stop, referenceDate, atArrival)
        val forcedColor = if (atArrival) stop.arrForcedColor else stop.depForcedColor

        minutes?.let {
            val ca =
                if (estimated) context.getString(de.talnolor.common.R.string.haf_delay_circa) else ""
            val res = context.resources
            when {
                // Zero uses the in-time text without the circa prefix; non-zero values get circa
                // when estimated and pass their magnitude to the plural or format.
                minutes == 0 -> {
                    str.append(
                        if (longDesc) context.getString(de.talnolor.common.R.string.haf_kids_delay_format_intime_long) else context.getString(
                            de.talnolor.common.R.string.haf_kids_delay_format_intime_short,
                        ),
                    )
                }
                minutes > 0 -> {
                    str.append(ca).append(
                        if (longDesc) res.getQuantityString(
                            de.talnolor.common.R.plurals.haf_kids_delay_format_positive_long,
                            minutes,
                            minutes,
                        ) else context.getString(de.talnolor.common.R.string.haf_kids_delay_format_positive_short, minutes)
                    )
                }
                else -> {
                    str.append(ca).append(
                        if (longDesc) res.getQuantityString(
                            de.talnolor.common.R.plurals.haf_kids_delay_format_negative_long,
                            -minutes,
                            -minutes,
                        ) else context.getString(de.talnolor.common.R.string.haf_kids_delay_format_negative_short, -minutes)
                    )
                }
            }

            // Always uses the connection thresholds, not delayColorResource, and colors the whole
            // text.
            str.setSpan(
                ForegroundColorSpan(getDelayColor(forcedColor, minutes, DELAY_COLOR_CONNECTION).color),
                0,
                str.length,
                0,
            )
        }

        return str
    }

    fun getFormattedTime(stop: JourneyStop, baseDay: LocalDate2?, atArrival: Boolean): Spannable {
        val schedTime = if (atArrival) stop.arrSchedTime else stop.depSchedTime
        val rtTime = if (atArrival) stop.arrRTTime else stop.depRTTime
        val estimated = if (atArrival) stop.arrEstimated else stop.depEstimated
        val canceled = if (atArrival) stop.arrCanceled else stop.depCanceled
        val forcedColor = if (atArrival) stop.arrForcedColor else stop.depForcedColor

        val ret = SpannableStringBuilder()

        // Without a scheduled time only the real time can be shown, marked by the icon
        val timeFormat =
            if (schedTime == null && rtTime != null) MainConfig.DelayedTimeFormat.REAL_ICON else delayedTimeFormat
        // Under REAL_ICON a present real time replaces the scheduled time. Other formats show the
        // scheduled time and put the real time or delay after it.
        val delTime =
            if (timeFormat == MainConfig.DelayedTimeFormat.REAL_ICON && rtTime != null) rtTime else schedTime

        ret.append(StringUtils.getStopTime(context, delTime, true))
        // Covers only the time text, because the delay is appended afterwards.
        ret.setSpan(
            TextAppearanceSpan(context, timeTextStyleId),
            0,
            ret.length,
            Spanned.SPAN_PRIORITY,
        )

        when {
            // A cancellation replaces any delay display.
            canceled && showCancelation -> {
                ret.setSpan(
                    ForegroundColorSpan(
                        ColorResolver.ColorAccess.getColor(
                            context,
                            de.talnolor.common.R.color.haf_connection_cancel,
                        ),
                    ),
                    0,
                    ret.length,
                    0,
                )
                ret.setSpan(StrikethroughSpan(), 0, ret.length, 0)
            }
            showDelay -> {
                val delayMinutes = getDelayMinutes(stop, baseDay, atArrival)
                // SCHEDULED_REAL shows the real clock time as the delay part. The other formats
                // show minutes text, which is empty when getDelayMinutes returns null.
                val delay =
                    if (timeFormat == MainConfig.DelayedTimeFormat.SCHEDULED_REAL) {
                        StringUtils.getStopTime(context, rtTime, false)
                    } else {
                        getDelayAsString(delayMinutes, estimated)
                    }

                // Empty delay text adds nothing, neither a line break nor an icon. So under
                // REAL_ICON the icon appears only when the delay minutes could be computed.
                if (delay.isNotEmpty()) {
                    if (!sameLineDelay) {
                        ret.append("\n")
                    }
                    if (timeFormat == MainConfig.DelayedTimeFormat.REAL_ICON) {
                        ret.append(getIconSpan(rtIconResId))
                    } else {
                        // A space separates two clock times on one line; minutes text is appended
                        // directly.
                        if (sameLineDelay && timeFormat == MainConfig.DelayedTimeFormat.SCHEDULED_REAL) {
                            ret.append(" ")
                        }
                        ret.append(delay)
                        if (delayTextStyleId > 0) {
                            ret.setSpan(
                                TextAppearanceSpan(context, delayTextStyleId),
                                ret.length - delay.length,
                                ret.length,
                                0,
                            )
                        }
                        // Both spans start at ret.length - delay.length, so they cover only the
                        // appended text and not the space or newline. For example, "10:00" + " " +
                        // "10:05" gives the range 6 to 11. The color uses the delayColorResource
                        // thresholds.
                        ret.setSpan(
                            ForegroundColorSpan(getDelayColor(forcedColor, delayMinutes, delayColorResource).color),
                            ret.length - delay.length,
                            ret.length,
                            0,
                        )
                    }
                }
            }
        }

        return ret
    }

    fun getPlaceholderTime(atArrival: Boolean, useAbsolveOption: Boolean): Spannable {
        // Which base time is used depends on which of the am and pm strings is shorter.
        val amIsShort = context.getString(de.talnolor.common.R.string.haf_time_pm).length < context.getString(de.talnolor.common.R.string.haf_time_am).length
        val baseTime = if (amIsShort) 1000 else 2200
        // The value is multiplied by 100 and split into four two-digit fields from the top. For
        // example, 1000 gives 100000, which splits into 0, 10, 0, 0, and baseTime + 100 = 1100
        // splits into 0, 11, 0, 0.
        val timeInt = baseTime * 100
        val schedTime: LocalTime2? = if (timeInt < 0) null else
            LocalTime2(
                timeInt / 1000000,
                timeInt / 10000 % 100,
                timeInt / 100 % 100,
                timeInt % 100,
            )

        val timeChange = (baseTime + 100) * 100
        val rtTime: LocalTime2? = if (timeChange < 0) null else
            LocalTime2(
                timeChange / 1000000,
                timeChange / 10000 % 100,
                timeChange / 100 % 100,
                timeChange % 100,
            )

        // Only the arrival side of the synthetic stop is filled, and formatting reads arrival. The
        // caller's atArrival becomes the canceled flag and useAbsolveOption the estimated flag, so
        // both change how the sample renders.
        return getFormattedTime(
            JourneyStop(
                location = Location(),
                arrDate = null,
                arrSchedTime = schedTime,
                arrRTTime = rtTime,
                arrCanceled = atArrival,
                arrEstimated = useAbsolveOption,
            ),
            LocalDate2(2024, 12, 20),
            true,
        )
    }

    fun getTimeDescription(stop: JourneyStop, baseDay: LocalDate2?, atArrival: Boolean): String {
        val schedTime = if (atArrival) stop.arrSchedTime else stop.depSchedTime
        val rtTime = if (atArrival) stop.arrRTTime else stop.depRTTime
        var delTime = schedTime
        var delTimeRt = ""
        // Without a scheduled time the real time is described alone; delTimeRt stays empty, so the
        // first branch returns it.
        if (delTime == null) {
            delTime = rtTime
        } else {
            delTimeRt = StringUtils.getStopTime(context, rtTime, false)
        }

        val delay = StringUtils.getStopTime(context, delTime, false)

        val minutes = getDelayMinutes(stop, baseDay, atArrival)

        // Order matters. No real-time text gives the plain time, and REAL_ICON gives only the
        // estimated real time. A known delay of zero, or any known delay under SCHEDULED_DELAY,
        // gives the time plus a delay phrase. SCHEDULED_REAL gives both clock times, and anything
        // else gives an empty string. This reads delayedTimeFormat directly, without
        // getFormattedTime's REAL_ICON override.
        return if (delTimeRt.isEmpty()) {
            delay
        } else if (delayedTimeFormat == MainConfig.DelayedTimeFormat.REAL_ICON) {
            context.getString(
                de.talnolor.common.R.string.haf_descr_estimated_time,
                delTimeRt,
            )
        } else if (minutes != null && (minutes == 0 || delayedTimeFormat == MainConfig.DelayedTimeFormat.SCHEDULED_DELAY)) {
            context.getString(
                de.talnolor.common.R.string.haf_descr_time_with_delay,
                delay,
                when {
                    // The sign picks the phrase, and the magnitude is formatted as a long
                    // duration.
                    minutes > 0 -> {
                        context.getString(
                            de.talnolor.common.R.string.haf_descr_delay_positive,
                            StringUtils.formatDurationMinutes(context, minutes, StringUtils.DurationFormatType.LONG),
                        )
                    }
                    minutes < 0 -> {
                        context.getString(
                            de.talnolor.common.R.string.haf_descr_delay_negative,
                            StringUtils.formatDurationMinutes(context, -minutes, StringUtils.DurationFormatType.LONG),
                        )
                    }
                    else -> {
                        context.getString(de.talnolor.common.R.string.haf_descr_in_time) + " "
                    }
                },
            )
        } else if (delayedTimeFormat == MainConfig.DelayedTimeFormat.SCHEDULED_REAL) {
            context.getString(
                de.talnolor.common.R.string.haf_descr_scheduled_estimated_time,
                delay,
                delTimeRt,
            )
        } else {
            ""
        }
    }

    /**
     * Countdown text for display; the real-time icon is appended only when estimated, and only if
     * rtIconResId resolves to a drawable.
     */
    fun getFormattedCountdown(countdown: Int, estimated: Boolean): Spannable {
        val retval = SpannableStringBuilder()

        retval.append(SpannableString.valueOf(getCountdownText(countdown, false)))

        if (estimated) {
            retval.append(getIconSpan(rtIconResId))
        }

        return retval
    }

    /**
     * getDelayColor inserts these values into resource names such as "haf_time_<value>_before"; if
     * those integers are missing, it uses its default thresholds.
     */
    companion object {
        const val DELAY_COLOR_CONNECTION = "connection"
        const val DELAY_COLOR_STATIONTABLE = "stationtable"
        const val DELAY_COLOR_LIVEMAP = "livemap"
    }
}
