/*
 * Composable content for a connection section. It always draws the connection item, then looks up
 * an external link for the connection. Only if a link is found does it add a warning-icon slot and
 * then a slot holding the link item.
 */
package talnolor

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.talnolor.tariff.ExternalLink

class SectionLvl3Content(
    private val section: ConnectionSection,
    private val onAction: (Connection) -> Unit,
    private val context: Context,
    private val externalLinkSource: ConnectionHolder,
    private val onExternalLink: (ExternalLink) -> Unit,
) : (SectionScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: SectionScope,
        composer: Composer,
        changed: Int,
    ) {
        scope.ConnectionItem(section, onAction)
        // The lookup is remembered with the connection as key, so it reruns only when
        // section.connection changes, and a null result is cached too. On null, the elvis return
        // ends the content after the connection item.
        val btn = remember(section.connection) {
            ExternalLinks.findExternalLink(
                context,
                section.connection,
                externalLinkSource.lifecycleScope
            )
        } ?: return

        // The icon slot is added before the link slot. Its null contentDescription gives the icon
        // no spoken label.
        scope.TitledSlot(
            title = {
                Icon(
                    R.drawable.haf_ic_notification_warning,
                    contentDescription = null,
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 2.dp
                    )
                )
            }
        )

        scope.TitledSlot {
            ExternalLinkItem(btn, context, onExternalLink)
        }
    }
}
