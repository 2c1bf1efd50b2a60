package de.talnolor.ticketing.web

import androidx.fragment.app.FragmentActivity

/**
 * Helps to start an authentication process and takes care of the needed lifecycle handling.
 */
abstract class TicketAuthenticationHelper(context: FragmentActivity, screen: TicketWebScreen) : TicketLifecycleObserver(context, screen) {

    /**
     * start the actual authentication process.
     */
    abstract fun startAuthentication()

    /**
     * When the authentication process finishes, this gives the result to the [TicketAuthenticationHelper].
     *
     * @param result whatever the authentication step produced as result.
     * @param isSuccessful if the authentication was successful or if it was cancelled
     *
     */
    abstract fun handleResult(result: String?, isSuccessful: Boolean)
}
