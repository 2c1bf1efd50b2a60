/*
 * Acts as a click callback that passes each ClickEvent, together with its screen, to
 * ConnectionDetailsScreen.handleNavigation.
 */
package talnolor

import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

class ConnectionDetailsScreenHandler(
    private val screen: ConnectionDetailsScreen
) : (ClickEvent) -> Unit {
    override fun invoke(click: ClickEvent) {
        ConnectionDetailsScreen.handleNavigation(screen, click)
    }
}
