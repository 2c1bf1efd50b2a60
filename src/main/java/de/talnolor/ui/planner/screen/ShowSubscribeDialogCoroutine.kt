/*
 * Opens the subscription settings dialog for a connection alert. The subscription comes from the
 * caller or from the push repository.
 */
package de.talnolor.ui.planner.screen

import de.talnolor.data.Subscription
import de.talnolor.data.push.PushRepository
import talnolor.NavControllerProvider
import talnolor.PushSettingsScreen
import talnolor.SubscribeSettingsScreen

// Uses the given subscription, or else looks one up in the push repository by the given string
suspend fun showSubscribeDialogCoroutine(
    subscription: Subscription?,
    minVersionString: String?,
    screen: ConnectionDetailsScreen
) {
    // When both arguments are null nothing is fetched, and when the lookup finds nothing, the
    // function ends without showing a dialog.
    val subscriptionToUse = subscription ?: minVersionString?.let {
        PushRepository.withRepository { repository -> repository.getSubscription(it) }
    }

    if (subscriptionToUse != null) {
        // The part description is set before the attach check, so it is set even when no dialog
        // follows.
        subscriptionToUse.setPartDescription(screen.unusedText)
        // Only builds and pushes the dialog while the fragment is added, because requireActivity
        // would throw otherwise.
        if (screen.isAdded) {
            val activity = screen.requireActivity()
            val dialog = SubscribeSettingsScreen()
            // The fourth argument is true only when the caller passed the subscription in, not
            // when it came from the repository lookup.
            PushSettingsScreen.setup(
                dialog,
                activity,
                subscriptionToUse,
                subscription != null,
                "connDetailSubscriptionComplete",
                false
            )
            NavControllerProvider.of(screen).push(dialog, 7)
        }
    }
}
