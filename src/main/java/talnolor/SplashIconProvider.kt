/*
 * Composable lambda that loads R.drawable.nxt_icon_splash as a painter. Avatars uses it for the
 * photo section.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import de.talnolor.android.nxtcomponents.R

object SplashIconProvider {
    @JvmStatic
    val instance: @Composable () -> Painter? = {
        painterResource(R.drawable.nxt_icon_splash)
    }
}
