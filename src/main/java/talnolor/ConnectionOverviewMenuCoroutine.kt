/*
 * Creates the screen's menu action, which reads the request parameters lazily and navigates, and
 * shows it only when no detail is set.
 */
package talnolor

import de.talnolor.ui.planner.screen.ConnectionOverviewScreen

suspend fun ConnectionOverviewScreen.ConnectionOverviewMenuCoroutine() {
    menuAction = MenuActionFactory.create(
        this,
        { requestParams },
        { target ->
            NavControllerProvider.of(this).navigate(target, 7)
        },
    )
    menuAction?.setVisible(requestParams?.detail == null)
}
