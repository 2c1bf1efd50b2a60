/*
 * Decides off the UI thread whether a connection shown on the details screen should be
 * auto-updated. It then posts a ConnectionUpdateTask carrying that decision, the screen, the
 * connection and the manager to the UI thread.
 */
package talnolor

import de.talnolor.data.history.History
import de.talnolor.data.push.PushRepository
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.AppUtils

internal class ActiveConnectionUpdater(
    private val connection: Connection,
    private val manager: ClickEvent,
    private val screen: ConnectionDetailsScreen
) : Runnable {

    override fun run() {
        var autoUpdateConnection = false
        val grepInput = screen.requestParams
        History.getActiveConnectionRepository()
        // All four conditions must hold before any part is checked, including push being disabled
        // for this connection. If any fails, the task still runs, with false.
        if (Preferences.instance.isFeatureEnabled(1) && connection.updatePolicy != ConnectionPolicy.NO && grepInput != null && !PushRepository.getInstance()
                .isPushEnabled(connection)
        ) {
            // One supported part is enough to turn auto-update on.
            for (part in connection.parts) {
                if (part.isSupported()) {
                    autoUpdateConnection = true
                }
            }
        }
        AppUtils.runOnUiThread(
            ConnectionUpdateTask(
                autoUpdateConnection,
                screen,
                connection,
                manager
            )
        )
    }

}
