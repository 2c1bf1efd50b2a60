/*
 * Composable lambdas that draw message boxes for previews and samples. The first draws one box
 * whose type, text, icon flag and action come from the preview parameters, with taps handled by a
 * handler built from the current context. The second lays out every message box type in three
 * columns: plain, with an icon, and with an icon plus a click handler. The last two draw only
 * fixed text.
 */
package talnolor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

val composableContent: @Composable () -> Unit = {
    val context = LocalContext.current
    val type = MessageboxPreviewParameters.type.current()
    val text = MessageboxPreviewParameters.text.current()
    val icon = if (MessageboxPreviewParameters.showIcon.current()) painterResource(R.drawable.nxt_info) else null
    Messagebox(
        type = type,
        text = text,
        icon = icon,
        action = MessageboxPreviewParameters.action.current(),
        onClick = MessageboxClickHandler(context),
    )
}

private val composableContent1: @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Equal weights split the row into three even columns, 4 dp apart.
        Column(Modifier.weight(1f)) {
            for (type in MessageboxType.entries) {
                Messagebox(type = type, text = "[Text]")
            }
        }
        Column(Modifier.weight(1f)) {
            for (type in MessageboxType.entries) {
                Messagebox(type = type, text = "[Text]", icon = painterResource(R.drawable.nxt_alarm))
            }
        }
        Column(Modifier.weight(1f)) {
            for (type in MessageboxType.entries) {
                Messagebox(
                    type = type,
                    text = "[Text]",
                    icon = painterResource(R.drawable.nxt_alarm),
                    onClick = MessageboxSampleClickHandler.instance,
                )
            }
        }
    }
}

private val composableContent2: @Composable () -> Unit = {
    Text("Text for Messagebox")
}

private val composableContent3: @Composable () -> Unit = {
    Text("Count")
}
