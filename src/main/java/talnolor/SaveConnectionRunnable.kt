/*
 * Runs the save action of a connection details screen. If neither options nor a remove choice are
 * to be offered, the connection is stored at once, unless History already holds it. Otherwise a
 * ReminderOptions dialog opens, and its outcome goes to ConnectionDetailsCallback for this
 * connection and screen.
 */
package talnolor

import de.talnolor.android.R
import de.talnolor.data.history.History
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

class SaveConnectionRunnable(
    private val showOptions: Boolean,
    private val showRemove: Boolean,
    private val screen: ConnectionDetailsScreen.SaveActionHandler,
    private val connection: Connection,
) : Runnable {

    override fun run() {
        if (!showOptions && !showRemove) {
            if (!History.isStored(connection)) {
                screen.getConnectionDetailsScreen().onConnectionStored(connection)
            }
        } else {
            val detailsScreen = screen.getConnectionDetailsScreen()
            val saveRemindOptions = ReminderOptions(
                detailsScreen.getActivity(),
                detailsScreen.getContext(),
                R.string.haf_save_options,
                showOptions,
                showRemove,
                ConnectionDetailsCallback(connection, detailsScreen)
            )
            saveRemindOptions.dialog.show()
        }
    }
}
