/*
 * Navigation card for a ride section that builds text for the remaining stops, the duration and
 * the platform. Whether this section is the one being navigated decides the path. If it is, stops
 * and time are counted from live progress. Otherwise the text uses the section's overall stop
 * count and scheduled duration.
 */
package talnolor

import androidx.lifecycle.LiveData
import de.talnolor.android.R
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.StringUtils
import de.talnolor.utils.Text

class RideNavigateCard(connection: Connection, sectionIndex: Int, navigationProgress: LiveData<NavigationProgress?>) : NavigationItemBase(connection, sectionIndex, navigationProgress) {

    override fun getRemainingStopsText(progress: NavigationProgress?): Text {
        // Null or inactive progress, or progress on another section, counts as not current.
        val isCurrent = progress?.isActive == true && progress.sectionIndex == sectionIndex
        // Example: with 10 stops and progress at stop index 3, 7 remain; when not current,
        // lastIndex gives 9, the stops after the first.
        val remainingStops =
                if (isCurrent) journey.stops.size - progress!!.stopIndex
                else journey.stops.lastIndex

        // Gives -1 when the index has no part, or when the current section yields no time;
        // otherwise scheduled seconds divided by 60, so 5400 becomes 90.
        val minutes = CollectionUtil.getOrNull(sectionIndex, connection.parts)?.let {
            if (isCurrent) RouteTimes.findDateTime(connection, sectionIndex, false)?.convert(TimeZoneInfo.systemDefault())?.durationUntil(DateTimeUtils.now())?.toMinutes()?.toInt() ?: -1
            else (it.duration ?: 0) / 60
        } ?: -1

        // Under 60 minutes uses the NORMAL format, 60 and above SHORT.
        val remainingTime = StringUtils.formatDurationMinutes(minutes,
                if (minutes < 60) StringUtils.DurationFormatType.NORMAL
                else StringUtils.DurationFormatType.SHORT)

        val durationText = Text.FromResource(R.string.haf_navigate_card_head_duration_format, remainingTime)
        return Text.FromPlurals(if (isCurrent) R.plurals.haf_navigate_card_ride_x_stops_remaining
                                else R.plurals.haf_navigate_card_ride_x_stops_overall, remainingStops, remainingStops, durationText)
    }

    fun getPlatformText(isDeparture: Boolean): Text {
        if (isDeparture) return StringUtils.formatPlatform(journey.departure().departurePlatform, de.talnolor.common.R.string.haf_descr_platform)
        return StringUtils.formatPlatform(journey.arrival().arrivalPlatform, de.talnolor.common.R.string.haf_descr_platform)
    }

    /**
     * Throws IllegalArgumentException for a non-journey section, so every text method needs a
     * journey section.
     */
    override val journey: JourneySection
        get() = section as? JourneySection ?: throw IllegalArgumentException("section $sectionIndex is not a journey")
}
