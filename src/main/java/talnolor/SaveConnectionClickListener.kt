/*
 * On click, adds the connection to the screen's history and then sets the quick actions' save
 * button state to true. The second step is skipped when the screen has no quick actions.
 */
package talnolor

import android.view.View
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

internal class SaveConnectionClickListener(
    private val connection: Connection, private val screen: ConnectionDetailsScreen
) : View.OnClickListener {
    override fun onClick(v: View?) {
        screen.addToHistory(connection)
        screen.quickActions?.setSaveButtonState(true)
    }
}
