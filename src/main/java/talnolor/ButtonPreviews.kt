/*
 * Holds composable preview lambdas that draw buttons and chips with fixed sample content. Two
 * public fields take a modifier, chip state, optional icon, text, subtext, max width and click
 * callback, and forward them all to Chip or IconChip at ChipSize.SMALL. Two private lambdas each
 * stack three SecondaryButton or OutlineButton setups with 10 dp spacers between them, going from
 * a lone primary button to one trigger button and then two. All sample buttons use the nxt_alarm
 * drawable as their leading image.
 */
package talnolor

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * Every member is a lambda value rather than a function, so callers pass it around and invoke it
 * with its arguments.
 */
object ButtonPreviews {
    /**
     * The parameter order is modifier, state, icon, text, subText, maxWidth, onClick; maxWidth and
     * onClick go to Chip as named arguments, and the size is always SMALL, whatever the caller
     * wants.
     */
    @JvmField
    val primaryButtonPreview: @Composable (Modifier, ChipState, ChipIcon?, String?, String?, Float?, () -> Unit) -> Unit =
        { modifier, state, icon, text, subText, maxWidth, onClick ->
            Chip(modifier, ChipSize.SMALL, state, icon, text, subText, maxWidth = maxWidth, onClick = onClick)
        }

    /**
     * The buttons and spacers are emitted as siblings with no layout of their own, so the calling
     * composable's layout decides how they are arranged.
     */
    private val secondaryButtonsPreview: @Composable () -> Unit = {
        SecondaryButton(
            primaryButton = ButtonItem(
                leadingImage = painterResource(R.drawable.nxt_alarm),
                title = "Button Secondary"
            )
        )
        Spacer(modifier = Modifier.height(10.dp))

        // Secondary + Trigger Button
        SecondaryButton(
            primaryButton = ButtonItem(
                leadingImage = painterResource(R.drawable.nxt_alarm),
                title = "Button Secondary"
            ),
            triggerButton = ButtonItem(
                title = "Button 1",
                leadingImage = painterResource(R.drawable.nxt_alarm)
            )
        )
        Spacer(modifier = Modifier.height(10.dp))

        // Secondary + Two Trigger Button
        SecondaryButton(
            primaryButton = ButtonItem(
                leadingImage = painterResource(R.drawable.nxt_alarm),
                title = "Button Secondary"
            ),
            triggerButton = ButtonItem(
                title = "Button 1",
                leadingImage = painterResource(R.drawable.nxt_alarm)
            ),
            secondTriggerButton = ButtonItem(title = "Button 2", leadingImage = painterResource(R.drawable.nxt_alarm))
        )
    }

    /**
     * Has the same three-step layout as the secondary preview, drawn with OutlineButton instead.
     */
    private val outlineButtonsPreview: @Composable () -> Unit = {
        OutlineButton(
            primaryButton = ButtonItem(
                leadingImage = painterResource(R.drawable.nxt_alarm),
                title = "Button Outline"
            )
        )
        Spacer(modifier = Modifier.height(10.dp))

        // Outline + Trigger Button
        OutlineButton(
            primaryButton = ButtonItem(
                leadingImage = painterResource(R.drawable.nxt_alarm),
                title = "Button Outline"
            ),
            triggerButton = ButtonItem(
                title = "Button 1",
                leadingImage = painterResource(R.drawable.nxt_alarm)
            )
        )
        Spacer(modifier = Modifier.height(10.dp))

        // Outline + Two Trigger Buttons
        OutlineButton(
            primaryButton = ButtonItem(
                leadingImage = painterResource(R.drawable.nxt_alarm),
                title = "Button Outline"
            ),
            triggerButton = ButtonItem(
                title = "Button 1",
                leadingImage = painterResource(R.drawable.nxt_alarm)
            ),
            secondTriggerButton = ButtonItem(title = "Button 2", leadingImage = painterResource(R.drawable.nxt_alarm))
        )
    }

    /**
     * Takes the same parameters in the same order as primaryButtonPreview, but renders IconChip
     * instead of Chip.
     */
    @JvmField
    val outlineButtonPreview: @Composable (Modifier, ChipState, ChipIcon?, String?, String?, Float?, () -> Unit) -> Unit =
        { m, state, icon, text, subText, maxWidth, onClick ->
            IconChip(m, ChipSize.SMALL, state, icon, text, subText, maxWidth = maxWidth, onClick = onClick)
        }
}
