/*
 * Compose preview content for NxtNavBar. The light and dark previews render the same
 * NxtNavBarPreviewContent. The account preview keeps a remembered tick, uses it as the current
 * item and the badge number, and reads the tick limit and badge-icon visibility from
 * NavBarPreviewSettings.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import de.talnolor.android.nxtcomponents.R

object NavBarPreviews {
    @JvmField
    val navBarPreviewLight = composableLambdaInstance(-224539563, false) @Composable {
        NxtNavBarPreviewContent()
    }

    @JvmField
    val navBarPreviewDark = composableLambdaInstance(791639517, false) @Composable {
        NxtNavBarPreviewContent()
    }

    @JvmField
    val accountNavBarPreview = composableLambdaInstance(1424088846, false) @Composable {
        // remember keeps the tick across recompositions; it starts at 0.
        val tick = remember { mutableIntStateOf(0) }

        // Wraps the tick back to 0 once it reaches maxTicks; for example, maxTicks 3 and tick 3
        // give 0.
        if (tick.intValue >= NavBarPreviewSettings.maxTicks.current(currentComposer)) {
            tick.intValue = 0
        }

        // Holds the active and inactive icons, or null when badge icons are off; with null, only
        // the Badge is drawn.
        val badgeDrawable = if (NavBarPreviewSettings.showBadgeIcons.current(currentComposer)) {
            Pair(
                ImageVector.vectorResource(R.drawable.nxt_navbar_account_active),
                ImageVector.vectorResource(R.drawable.nxt_navbar_account_inactive),
            )
        } else {
            null
        }

        // The badge lambda draws nothing while tick is 0; at tick 2 it draws the icon, if enabled,
        // and a badge numbered 2.
        NxtNavBar(
            currentItemPath = tick.intValue,
            topItemBadge = {
                if (tick.intValue < 1) return@NxtNavBar
                if (badgeDrawable != null) {
                    // A true argument picks the account_active vector, and false picks
                    // account_inactive.
                    Icon(imageVector = if (it) badgeDrawable.first else badgeDrawable.second, contentDescription = null)
                }
                Badge {
                    BadgeContent(number = tick.intValue)
                }
            }
        )
    }
}
