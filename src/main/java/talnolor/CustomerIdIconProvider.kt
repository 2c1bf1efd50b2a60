/*
 * Shared composable lambda that loads R.drawable.nxt_attr_poi_customer_id as a painter. It can
 * only run inside composition.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import de.talnolor.android.nxtcomponents.R

object CustomerIdIconProvider {
    @JvmStatic
    val instance: @Composable () -> Painter? = {
        painterResource(R.drawable.nxt_attr_poi_customer_id)
    }
}
