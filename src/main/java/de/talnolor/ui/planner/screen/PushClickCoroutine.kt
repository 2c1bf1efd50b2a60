package de.talnolor.ui.planner.screen

import de.talnolor.data.Subscription
import de.talnolor.data.push.PushRepository
import talnolor.NavControllerProvider
import talnolor.PushSubscriptionScreen
import talnolor.SubscriptionLookup

// Opens the existing subscription of the connection, or starts a new connection alert if there is none
suspend fun pushClickCoroutine(screen: ConnectionDetailsScreen) {
    val conn = screen.connection2
    val subReq = SubscriptionLookup(conn, screen, null)
    // A null result starts a new alert. Any result that is not a Subscription fails the cast.
    val subscription = PushRepository.withRepository(subReq) as Subscription?
    if (subscription == null) {
        screen.subscribeConnectionAlert(null)
    } else {
        NavControllerProvider.of(screen).push(PushSubscriptionScreen.createInstance(subscription), 7)
    }
}
