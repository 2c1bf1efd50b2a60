/*
 * Handles the outcome of a permission request on the connection details screen. With a connection
 * present and notification permission granted, it subscribes to that connection, first asking for
 * confirmation in a dialog when a bookmark notification controller exists. Otherwise it shows a
 * denial snackbar.
 */
package talnolor

import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.PermissionUtils
import de.talnolor.utils.StringUtils

class ConnectionAlertListener(
    private val screen: ConnectionDetailsScreen
) : ResultCallback {

    override fun onPermissionResult(permissionResult: Any?) {
        // The result is expected to map each permission name to whether it was granted.
        val permissions: Map<String, Boolean> = permissionResult as Map<String, Boolean>

        if (screen.connection2 != null && PermissionUtils.hasNotificationPermission(permissions)) {
            // Copied into a local so the non-null check holds for the value later passed to the
            // subscribe call.
            val connection = screen.connection2
            if (connection != null) {
                if (screen.connectionBookmarkNotificationController != null) {
                    AlertDialog.Builder(screen.requireContext()).apply {
                        setTitle(R.string.haf_pushdialog_set_connection_alert)
                        setMessage(
                            StringUtils.getConSubscriptionMessage(screen.requireContext(), screen.connectionBookmarkNotificationController)
                        )
                        setPositiveButton(R.string.haf_ok) { _, _ ->
                            screen.subscribeConnectionAbo(connection)
                        }
                        setNegativeButton(R.string.haf_cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }.show()
                } else {
                    screen.subscribeConnectionAbo(connection)
                }
            }
        } else {
            showNotificationDenialSnackbar(screen.view)
        }
    }
}
