/*
 * For each navigation state update, works out whether the connection can be navigated to, updates
 * the button and stores the result on the screen.
 */
package de.talnolor.ui.planner.screen

import de.talnolor.ui.view.QuickactionView
import talnolor.Connection
import talnolor.NavigationState

class QuickactionStateHandler(
    private val screen: ConnectionDetailsScreen,
    private val connection: Connection,
    private val view: QuickactionView
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val state = value as NavigationState?
        val navigateEnabled = ConnectionDetailsScreen.canNavigate(connection, state)
        // The button is only updated while the screen still holds its quick actions, but the flag
        // on the screen is always stored.
        if (screen.quickActions != null) {
            view.setNavigateButtonState(navigateEnabled)
        }
        screen.navigateEnabled = navigateEnabled
    }
}
