/*
 * Builds the head text for the start item of a navigation view. It counts whole days from today to
 * the connection's departure and picks one of four string resources by that count, then wraps the
 * chosen text in one more resource.
 */
package talnolor

import androidx.lifecycle.LiveData
import de.talnolor.android.R
import de.talnolor.utils.DateTimeFormatter
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.Text
import de.talnolor.utils.orEmpty

class NavigationStartHeadItem(connection: Connection, navigationProgress: LiveData<NavigationProgress>) : BaseFragment(
    connection,
    0, navigationProgress
) {
    /**
     * Both indices are fixed at -1 and returned by the getters below.
     */
    private val startIndex = -1
    private val endIndex = -1
    private val connectionName: String = connection.getDeparture().location.name

    override fun getStartIndex(): Int = startIndex
    override fun getEndIndex(): Int = endIndex

    override fun buildHeadText(navigationProgress: NavigationProgress): Text {
        val startTime = ConnectionUtils.getDepartureTime(connection, 0, true)
        // A missing departure time yields -1, which, like any value below 0 or above 7, falls
        // through to the other-day string.
        val dayDifference = startTime?.let {
            DayDifference.daysBetween(DateTimeUtils.nowAsSystemDateTime().date(), it.date())
        } ?: -1
        // Example: a departure three days from today gives 3, which lies in 2..7, so the same-week
        // string is used with the formatted date.
        val dateString = when (dayDifference) {
            0 -> {
                Text.FromResource(
                    R.string.haf_navigate_card_start_head_time,
                    ConnectionUtils.getDepartureTime(connection, 0, true)?.let { DateTimeFormatter.getTimeText(it.time()) }.orEmpty()
                )
            }
            1 -> Text.FromResource(
                R.string.haf_navigate_card_start_head_tomorrow,
                LocalDate2Formatter(connection).format()
            )
            in 2..7 -> Text.FromResource(
                R.string.haf_navigate_card_start_head_same_week,
                LocalDate2Formatter(connection).format()
            )
            else -> Text.FromResource(
                R.string.haf_navigate_card_start_head_on_other_day,
                LocalDate2Formatter(connection).format()
            )
        }

        val str =
            Text.FromResource(R.string.haf_navigate_card_start_head_wrapper, dateString)
        return str
    }
}
