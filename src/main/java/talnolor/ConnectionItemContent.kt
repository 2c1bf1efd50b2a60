/*
 * Packages a connection list, its data source, formatter and click handlers as a composable lambda
 * that renders RealtimeConnectionList when a Composer invokes it.
 */
package talnolor

import androidx.compose.runtime.Composer
import de.talnolor.tariff.ExternalLink
import de.talnolor.utils.RealtimeFormatter

class ConnectionItemContent(
    val connectionState: ConnectionListState,
    val dataSource: ConnectionDataSource,
    val formatter: RealtimeFormatter,
    val onItemClick: (Connection) -> Unit,
    val onLinkClick: (ExternalLink) -> Unit,
    val flags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(kh: Composer, changed: Int) {
        // The changed value passed in is ignored; the stored flags, with the lowest bit forced on,
        // go through ChangedFlags.update instead.
        ConnectionComposables.RealtimeConnectionList(
            connectionState,
            dataSource,
            formatter,
            onItemClick,
            onLinkClick,
            kh,
            ChangedFlags.update(flags or 1),
        )
    }
}
