/*
 * Answers authentication requests from the web screen by obtaining an access token from the ticket
 * shop connector. When no user is logged in, it can open the login screen and finish the request
 * later. handleResult stores the request name and a login trigger flag in companion state. The
 * ON_RESUME event or a login event reads that state and retries without showing the login screen
 * again. Failures are sent through tracker.sendResult, unless startAuthentication has suppressed
 * reporting.
 */
package de.talnolor.ticketing.web

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import de.talnolor.ticketing.EosLoginEventListener
import de.talnolor.ticketing.TicketEosConnector

import talnolor.AccessTokenCallback
import talnolor.LogLevelChecker

class EosTicketAuthenticationHelper(context: FragmentActivity, screen: TicketWebScreen) :
    TicketAuthenticationHelper(context, screen), EosLoginEventListener,
    AccessTokenCallback {
    /**
     * While this is true, reportError sends nothing. handleResult resets it to false for each new
     * request.
     */
    private var resultReported = false
    private val connectorLazy = lazy<TicketEosConnector?> { LogLevelChecker.getInstance(TicketEosConnector::class.java) }

    /**
     * Companion fields are shared by every instance, so a trigger set by one helper is seen by any
     * other instance, including one in a recreated activity.
     */
    companion object {
        private var pendingRequestName: String? = null
        private var loginTriggerPending = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun checkLoginTrigger() {
        // The flag is cleared before the retry, so whichever of ON_RESUME or the login event comes
        // second does nothing.
        if (loginTriggerPending) {
            loginTriggerPending = false
            if ((getConnector()?.isUserLoggedIn(activity) == true)) {
                // Passing false here prevents the retry from opening the login screen a second
                // time.
                handleResult(pendingRequestName, false)
            } else {
                reportError("no_user")
            }
        }
    }

    override fun registerObserver() {
        super.registerObserver()
        getConnector()?.addLoginEventListener(this)
    }

    override fun unregisterObserver() {
        super.unregisterObserver()
        getConnector()?.removeLoginEventListener(this)
    }

    public override fun startAuthentication() {
        resultReported = true
    }

    fun getConnector(): TicketEosConnector? {
        return connectorLazy.value
    }

    /**
     * pendingRequestName is cleared even when the report is suppressed.
     */
    fun reportError(errorMessage: String?) {
        if (!resultReported) {
            tracker.sendResult("eos_shop", pendingRequestName, errorMessage, null)
        }
        pendingRequestName = null
    }

    override fun onUserLoggedIn() {
        checkLoginTrigger()
    }

    override fun onUserLoggedOut() {
        reportError("no_user")
    }

    override fun handleResult(requestName: String?, mayShowLoginScreen: Boolean) {
        resultReported = false
        pendingRequestName = requestName

        // When isEnabled(3) is false, nothing happens at all, not even an error report.
        if (LogLevelChecker.isEnabled(3)) {
            if (getConnector() == null) {
                reportError("no_shop")
            } else if (requestName == null) {
                reportError("error")
            } else if (getConnector()?.isUserLoggedIn(activity) == true) {
                getConnector()?.requestAccessToken(activity, requestName, this)
            } else if (mayShowLoginScreen) {
                // Example: with a logged-out user and mayShowLoginScreen set to true, this opens
                // the login screen. On return, checkLoginTrigger calls handleResult(name, false),
                // which requests a token or reports "no_user".
                loginTriggerPending = true
                getConnector()?.showLoginScreen(activity, true)
            } else {
                reportError("no_user")
            }
        }
    }
}
