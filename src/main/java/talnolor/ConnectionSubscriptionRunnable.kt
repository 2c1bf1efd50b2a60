/*
 * Handles a request to subscribe to pushes for the connection on a details screen. The checks run
 * in order: a disabled subscription shows an alert with an OK button, and a missing or expired
 * connection shows a toast. Otherwise a single push request starts, and its result comes back
 * through the screen's launcher.
 */
package talnolor

import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.UiUtils

class ConnectionSubscriptionRunnable(
    private val screen: ConnectionDetailsScreen
) : Runnable {
    override fun run() {
        if (screen.subscriptionDisabled) {
            val builder = AlertDialog.Builder(screen.requireContext())
            builder.setTitle(R.string.haf_pushdialog_set_connection_alert)
            builder.setMessage(R.string.haf_connection_subscription_disabled)
            builder.setPositiveButton(R.string.haf_ok, DismissClickListener())
            builder.show()
            return
        }

        val connection: Connection? = screen.getConnection2()

        // Both cases end here, so only a present and unexpired connection reaches the push
        // request.
        if (connection == null || ConnectionDetailsScreen.isConnectionExpired(connection)) {
            UiUtils.showToast(screen.context, R.string.haf_navigation_reminder_expiration_message)
            return
        }

        ConnectionPushHelper.requestSinglePush(screen.requireContext(), screen, screen.handleSinglePushResultLauncher)
    }
}
