/*
 * Lays out a connection summary column: optional badges on top, then the departure and arrival
 * times with a chevron between them and the duration text on the right, then a sections bar and an
 * optional message. Each time goes through TimeLabel with its style forced to BODY2, so the
 * caller's textStyle is ignored here. Screen readers hear one combined sentence built from both
 * times' descriptions and the duration description, and the visible time and duration nodes are
 * hidden from them. The duration text is capped at half the measured width, and the times take the
 * rest.
 */
package talnolor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

@OptIn(ExperimentalLayoutApi::class, ExperimentalComposeUiApi::class)
@Composable
fun TimeDurationRow(
    modifier: Modifier = Modifier,
    badges: List<LabeledValue> = emptyList(),
    startTimeConfig: TimeConfig,
    destinationTimeConfig: TimeConfig,
    durationText: String,
    durationContentDescription: String,
    accessibilityDurations: List<ConnectionSection> = emptyList(),
    selected: Boolean = true,
    customMessage: String? = null
) {
    // Medium spacing is applied only between children that are present, so leaving out the badges
    // or the message adds no extra gap.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(NxtTheme.dimensions.spacing.medium)
    ) {
        if (badges.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                for ((kind, text, iconResId) in badges) {
                    // Each LabeledValue is split by position into kind, text and icon resource id;
                    // an id of zero or below means no icon, so a null painter is passed.
                    ConnectionBadge(
                        kind,
                        iconResId.takeIf { it > 0 }?.let {
                            painterResource(it)
                        },
                        text
                    )
                }
            }
        }
        BoxWithConstraints {
            // maxWidth is read here so the duration text below can be sized to half of it.
            val availableWidth = maxWidth
            val description = stringResource(
                R.string.nxt_a11y_connection_card_overview_departure_arrival_duration,
                startTimeConfig.contentDescription,
                destinationTimeConfig.contentDescription,
                durationContentDescription
            )
            // The whole row is announced as one combined description
            Row(
                modifier = Modifier.clearAndSetSemantics { contentDescription = description },
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // weight(1f) gives the times whatever width the duration text leaves; when both
                // labels do not fit, FlowRow wraps the arrival onto a new line.
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalArrangement = Arrangement.Center
                ) {
                    TimeLabel(startTimeConfig.copy(textStyle = TimeTextStyle.BODY2))
                    Icon(
                        painter = painterResource(R.drawable.nxt_chevron_right),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp).align(Alignment.CenterVertically),
                        tint = NxtTheme.colors.foreground.icon
                    )
                    TimeLabel(destinationTimeConfig.copy(textStyle = TimeTextStyle.BODY2))
                }
                // Hidden from accessibility because its content is already in the row's combined
                // description; End alignment keeps it flush right within its half-width slot.
                Text(
                    text = durationText,
                    style = NxtTheme.typography.text.body.small.strong,
                    color = NxtTheme.colors.foreground.secondary,
                    modifier = Modifier.width(availableWidth / 2).semantics { invisibleToUser() },
                    textAlign = TextAlign.End
                )
            }
        }
        // Drawn even when accessibilityDurations is empty; selected is passed straight through.
        ConnectionSectionsBar(Modifier.fillMaxWidth(), accessibilityDurations, selected)
        // Only null skips the message; an empty string still takes up a spacing slot.
        if (customMessage != null) {
            Text(
                text = customMessage,
                style = NxtTheme.typography.text.body.medium.regular,
                color = NxtTheme.colors.foreground.secondary
            )
        }
    }
}
