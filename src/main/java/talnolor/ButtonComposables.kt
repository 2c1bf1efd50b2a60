/*
 * Exposes composable lambdas that render chip buttons and an alarm action-button pair, plus a
 * preview of three action-button layouts. buttonLarge and buttonSmall share one seven-argument
 * signature: modifier, state, icon, title, subtitle, title minimum lines and click callback. Each
 * forwards these to a chip content composable. alarmButton reads its titles and icon-only flag
 * from ActionButtonLocals during composition and passes the result to
 * ActionButtons.ActionButtonsContent.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

object ButtonComposables {

    /**
     * Forwards to the multi-line chip with the subtitle minimum fixed at two lines, while the
     * title minimum is passed through and may be null.
     */
    val buttonLarge: @Composable (Modifier, ChipState, qk6?, String?, String?, Float?, () -> Unit) -> Unit =
        { m, state, icon, title, subTitle, titleMinLines, onClick ->
            // The icon is only shown when there is no subtitle
            val titleIcon = if (subTitle.isNullOrEmpty()) {
                icon
            } else {
                null
            }
            MultiLineChipButton.MultiLineChipButtonContent(
                modifier = m,
                size = ButtonSize.LARGE,
                state = state,
                icon = titleIcon,
                title = title,
                subTitle = subTitle,
                titleMinLines = titleMinLines,
                subTitleMinLines = 2,
                actionCallback = onClick
            )
        }

    /**
     * Unlike buttonLarge, this passes the icon through even when a subtitle is present and sets no
     * subtitle minimum; it also uses ButtonSize.LARGE.
     */
    val buttonSmall: @Composable (Modifier, ChipState, qk6?, String?, String?, Float?, () -> Unit) -> Unit =
        { m, state, icon, title, subTitle, titleMinLines, onClick ->
            ChipButton.ChipButtonContent(
                modifier = m,
                size = ButtonSize.LARGE,
                state = state,
                icon = icon,
                title = title,
                subTitle = subTitle,
                titleMinLines = titleMinLines,
                actionCallback = onClick
            )
        }

    /**
     * The primary button is always built. The secondary one is built only when SecondaryTitle is
     * non-null; otherwise ActionButtonsContent receives null for it.
     */
    val alarmButton: @Composable () -> Unit = {
        val context = LocalContext.current
        val primary = PrimaryButtonData(
            primaryImage = qd4.a(R.drawable.nxt_alarm),
            title = ActionButtonLocals.PrimaryTitle.current,
            actionCallback = PrimaryAlarmClick(context)
        )
        val secondaryTitle = ActionButtonLocals.SecondaryTitle.current
        val secondary = if (secondaryTitle != null) {
            val icon = qd4.a(R.drawable.nxt_alarm)
            // SecondaryIconOnly picks exactly one of icon or subtitle: true shows the alarm icon
            // with no text, and false shows the title text with no icon.
            SecondaryButtonData(
                primaryImage = if (ActionButtonLocals.SecondaryIconOnly.current) icon else null,
                subTitle = if (ActionButtonLocals.SecondaryIconOnly.current) null else secondaryTitle,
                actionCallback = SecondaryAlarmClick(context)
            )
        } else {
            null
        }
        ActionButtons.ActionButtonsContent(
            buttonLargeContent = primary,
            buttonSmallContent = secondary
        )
    }


    /**
     * Composes three layouts: primary only, primary plus an icon secondary, and primary plus a
     * text secondary, with a k58.a call on a 16 dp modifier between each.
     */
    val ButtonPreviewLambda: @Composable () -> Unit = {
        ActionButtons.ActionButtonsContent(
            buttonLargeContent = PrimaryButtonData(primaryImage = qd4.a(R.drawable.nxt_alarm), title = "Button Primary")
        )
        k58.a(androidx.compose.foundation.layout.e.f(Modifier, 16.dp))
        ActionButtons.ActionButtonsContent(
            buttonLargeContent = PrimaryButtonData(primaryImage = qd4.a(R.drawable.nxt_alarm), title = "Button Primary"),
            buttonSmallContent = SecondaryButtonData(primaryImage = qd4.a(R.drawable.nxt_alarm))
        )
        k58.a(androidx.compose.foundation.layout.e.f(Modifier, 16.dp))
        ActionButtons.ActionButtonsContent(
            buttonLargeContent = PrimaryButtonData(primaryImage = qd4.a(R.drawable.nxt_alarm), title = "Button Primary"),
            buttonSmallContent = SecondaryButtonData(subTitle = "Button Secondary")
        )
    }
}
