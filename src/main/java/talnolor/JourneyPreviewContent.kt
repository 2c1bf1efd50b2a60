/*
 * Preview composable that builds a train leg from values in TrainLegPreviewLocals and renders it
 * with TrainLegContents.TrainLegContent. Departure, arrival and duration are each wrapped in a
 * TimeText with a fixed "+35" text. All three share the same time style and delay state. The leg
 * also gets one formation section for each counted entry.
 */
package talnolor

import de.talnolor.android.nxtcomponents.R

object JourneyPreviewContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val title = TrainLegPreviewLocals.title.current(composer)
            val description = TrainLegPreviewLocals.description.current(composer)

            val departureTime = TrainLegPreviewLocals.departure.current(composer)
            // The description repeats the time value with a suffix; for example "10:00" gives
            // "10:00 +35".
            val departureDescription = "${TrainLegPreviewLocals.departure.current(composer)} +35"
            val departureStyle = TrainLegPreviewLocals.timeStyle.current(composer)
            val departureDelay = TrainLegPreviewLocals.delayState.current(composer)
            val departure = TimeText(departureTime, departureDescription, "+35", departureDelay, style = departureStyle)

            val arrivalTime = TrainLegPreviewLocals.arrival.current(composer)
            // Arrival and duration follow the same pattern as departure and use only their own
            // time value.
            val arrivalDescription = "${TrainLegPreviewLocals.arrival.current(composer)} +35"
            val arrivalStyle = TrainLegPreviewLocals.timeStyle.current(composer)
            val arrivalDelay = TrainLegPreviewLocals.delayState.current(composer)
            val arrival = TimeText(arrivalTime, arrivalDescription, "+35", arrivalDelay, style = arrivalStyle)

            val durationTime = TrainLegPreviewLocals.duration.current(composer)
            val durationDescription = "${TrainLegPreviewLocals.duration.current(composer)} +35"
            val durationStyle = TrainLegPreviewLocals.timeStyle.current(composer)
            val durationDelay = TrainLegPreviewLocals.delayState.current(composer)
            val duration = TimeText(durationTime, durationDescription, "+35", durationDelay, style = durationStyle)

            // Sections are numbered from 1, so a count of 3 gives titles "Signet 1" to "Signet 3".
            // A count of 0 or less gives an empty range and no sections.
            val sections = (1..TrainLegPreviewLocals.sectionCount.current(composer)).map { index ->
                FormationSection(
                        icon = R.drawable.nxt_alarm,
                        indicatorText = null,
                        title = "Signet $index",
                        subsections = listOf("1", "2", "3"),
                        iconTintColor = Color.LightGray,
                        content = null
                )
            }
            TrainLegContents.TrainLegContent(null, title, description, departure, arrival, duration, sections, composer, 2097152, 1)
        }
    }
}
