/*
 * Defines three composable lambdas that each render ConnectionTimeRows.TimeDurationRow with sample
 * content. badgePreview builds its labels, texts and timeline entries from composition locals, so
 * it changes with the values provided around it, while the other two use fixed strings. Only
 * badgePreview is public.
 */
package talnolor

import androidx.compose.runtime.Composable

import de.talnolor.android.nxtcomponents.R

public object PreviewComposables {

    public val badgePreview: @Composable () -> Unit = @Composable {
        val count = LocalBadgeCount.current
        val prodWithoutSublines = mutableListOf<LabeledValue>()
        // Adds one alarm-icon label per count, numbered from 1; a count of zero or less leaves the
        // list empty because the range is then empty.
        for (i in 1..count) {
            prodWithoutSublines.add(
                LabeledValue(
                    label = "Badge $i",
                    icon = R.drawable.nxt_alarm
                )
            )
        }
        // The content description appends the same +35 abbreviation to the provided text, so a
        // text of 12:30 is described as "12:30 +35".
        val durationText = TextSpec(
            text = LocalDurationText.current,
            contentDescription = "${LocalDurationText.current} +35",
            abbreviation = "+35",
            color = LocalPreviewColor.current,
            textStyle = LocalPreviewTextStyle.current,
        )
        val changeText = TextSpec(
            text = LocalChangeText.current,
            contentDescription = "${LocalChangeText.current} +35",
            abbreviation = "+35",
            color = LocalPreviewColor.current,
            textStyle = LocalPreviewTextStyle.current
        )
        // Departure text and date both read LocalDepartureText, so the row shows the same value in
        // both places.
        val times = LocalDepartureText.current
        val date = LocalDepartureText.current
        val sublinesForBox = mutableListOf<TimelineItem>()
        // Adds one timeline entry per signet count, each with the fixed occupancies 1, 2 and 3 and
        // no click handler.
        for (i in 1..LocalSignetCount.current) {
            sublinesForBox.add(
                TimelineItem(
                    icon = R.drawable.nxt_alarm,
                    contentDescription = null,
                    subline = "Signet $i",
                    occupancies = listOf("1", "2", "3"),
                    onClick = null
                )
            )
        }
        ConnectionTimeRows.TimeDurationRow(
            prodWithoutSublines = prodWithoutSublines,
            durationText = durationText,
            change = changeText,
            departureText = times,
            departureDate = date,
            sublines = sublinesForBox,
            subtitle = LocalShowSubtitle.current,
            subline = LocalSubline.current
        )
    }

    /**
     * Passes a single U-Bahn subline with empty descriptions and omits prodWithoutSublines and
     * subline, so those take the row's default parameter values.
     */
    private val timelinePreview: @Composable () -> Unit = @Composable {
        ConnectionTimeRows.TimeDurationRow(
            durationText = TextSpec("12:45", ""),
            change = TextSpec("18:00", ""),
            departureText = "5 h 15 min",
            departureDate = "",
            sublines = listOf(
                TimelineItem(
                    icon = R.drawable.nxt_prod_sub,
                    contentDescription = "",
                    subline = "U-Bahn",
                    onClick = null
                )
            ),
        )
    }

    /**
     * Same as timelinePreview, plus a subline text and one label whose icon is 0.
     */
    private val sublinePreview: @Composable () -> Unit = @Composable {
        ConnectionTimeRows.TimeDurationRow(
            durationText = TextSpec("12:45", ""),
            change = TextSpec("18:00", ""),
            departureText = "5 h 15 min",
            departureDate = "",
            sublines = listOf(
                TimelineItem(
                    icon = R.drawable.nxt_prod_sub,
                    contentDescription = "",
                    subline = "U-Bahn",
                    onClick = null
                )
            ),
            subline = "This is a subline!",
            prodWithoutSublines = listOf(
                LabeledValue(
                    label = "Dark",
                    icon = 0
                )
            )
        )
    }
}
