/*
 * Builds the display values for a connection overview, each computed on first access. These cover
 * departure and arrival stop info, time configs with delay state, duration text, product icons for
 * sections shown in the bar graph, and an optional journey part description. The delayed-time
 * format is read once into companion flags. Those flags decide whether a time config carries a
 * delay text, a scheduled time, or no text with an icon style.
 */
package talnolor

import android.content.Context
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.utils.BarGraphUtils
import de.talnolor.utils.DateTimeFormatter
import de.talnolor.utils.RealtimeFormatter
import de.talnolor.utils.StringUtils
import de.talnolor.utils.color
import de.talnolor.utils.getIconResource

/**
 * Lazily computed display data for the stops and sections of a [Connection].
 */
internal class StopRealtimeInfo(private val connection: Connection, context: Context, realtimeFormatter: RealtimeFormatter) {

    /**
     * The flags are set when the companion is initialised, so a later change to the configured
     * format does not reach them.
     */
    private companion object {
        val isScheduledDelay: Boolean
        val isRealIcon: Boolean

        init {
            val delayedTimeFormat = MainConfig.instance.delayedTimeFormat
            isScheduledDelay = delayedTimeFormat == MainConfig.DelayedTimeFormat.SCHEDULED_DELAY
            isRealIcon = delayedTimeFormat == MainConfig.DelayedTimeFormat.REAL_ICON
        }
    }

    val departureStop by lazy { StopDisplayInfo(context, connection.departure, connection.referenceDate, realtimeFormatter) }
    val arrivalStop by lazy { StopDisplayInfo(context, connection.arrival, connection.referenceDate, realtimeFormatter) }

    /**
     * Each time config reads the matching lazy stop info, so asking for it also builds that stop's
     * display data.
     */
    val departureRealtime by lazy { createStopRealtime(context, realtimeFormatter, true) }
    val arrivalRealtime by lazy { createStopRealtime(context, realtimeFormatter, false) }

    val stopName: String? by lazy { arrivalStop.stop.location.name }

    val durationText: String by lazy {
        StringUtils.formatDurationSeconds(context, connection.duration, StringUtils.DurationFormatType.CON_OVERVIEW)
    }

    val sectionItems: List<ProductIconItem> by lazy {
        connection.sections.filterIndexed { index, _ -> BarGraphUtils.isConSectionShownInBarGraph(connection, index, true) }
            .map {
                // A section whose icon resolves to 0 gets the generic product drawable, and a
                // section without a color gets a null colorValue.
                ProductIconItem(
                    icon = it.getIconResource(context).takeIf { it != 0 } ?: R.drawable.nxt_prod_gen,
                    typeShort = it.name,
                    typeLong = it.name,
                    colorValue = it.color?.let { ColorValue(ColorFactory.fromArgb(it.argb)) }
                )
            }
    }

    val sectionDescription by lazy {
        val jnyPartIndex = JourneyPartUtils.getJourneyPartIndex(connection)
        // Only indices from 1 to sectionCount minus 1 produce a description. With 3 sections,
        // index 1 or 2 yields text, while 0 or 3 yields null.
        if (jnyPartIndex.toInt() in (1..<connection.sectionCount))
            JourneyPartDescriptions.describe(context, connection, jnyPartIndex, true).toString()
        else
            null
    }

    /**
     * creates a [TimeConfig] for the departure or arrival of the connection from its [StopDisplayInfo]
     */
    private fun createStopRealtime(context: Context, realtimeFormatter: RealtimeFormatter, departure: Boolean): TimeConfig {
        val stop = if (departure) departureStop else arrivalStop
        val time = if (departure) stop.stop.departureTime else stop.stop.arrivalTime
        val scheduledTime = if (departure) stop.stop.scheduledDeparture else stop.stop.scheduledArrival
        val delay = realtimeFormatter.getDelayMinutes(stop.stop, connection.referenceDate, departure)
        // REAL_ICON gives no text, and SCHEDULED_DELAY formats the delay with the side's delay
        // flag. Otherwise the scheduled time is shown, and that is null when there is no scheduled
        // time.
        val publicText = if (isRealIcon)
            null
        else if (isScheduledDelay)
            delay?.let { realtimeFormatter.getDelayAsString(it, if (departure) stop.stop.departureDelayFlag else stop.stop.arrivalDelayFlag) }
        else {
            scheduledTime?.time?.let { DateTimeFormatter.getTimeString(it, context) }
        }
        // A delay of 3 minutes maps to DELAY, a delay of -2 maps to EARLY, and an unknown delay
        // maps to UNKNOWN.
        val delayStatus = when {
            delay == null -> DelayState.UNKNOWN
            delay == 0 -> DelayState.OKAY
            delay > 0 -> DelayState.DELAY
            delay < 0 -> DelayState.EARLY
            else -> DelayState.UNKNOWN
        }

        // A null stop time from getStopTime throws here. The ICON style is chosen only when the
        // icon format is set and the delay is known.
        return TimeConfig(
            StringUtils.getStopTime(context, time, true)!!,
            stop.getDescription(departure, false).toString(),
            publicText,
            delayStatus,
            style = if (isRealIcon && delay != null) TimeTextStyle.ICON else TimeTextStyle.BODY2,
        )
    }
}
