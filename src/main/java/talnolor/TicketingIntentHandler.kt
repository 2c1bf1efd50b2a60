/*
 * Passes deep-link intents to a TicketWebScreen. A URI with host "redirect" marks the resume as
 * handled and forwards all of its query parameters. Any other URI forwards only its "code"
 * parameter as an auth code, and intents without data are ignored.
 */
package talnolor

import android.content.Intent
import de.talnolor.ticketing.web.TicketWebScreen

class TicketingIntentHandler(@JvmField val webFragment: TicketWebScreen) : IntentListener {

    override fun onIntent(intent: Intent) {
        val intentData = intent.data
        if (intentData != null) {
            if ("redirect" == intentData.host) {
                webFragment.resumeHandled = true

                // Values are nullable to match getQueryParameter, which returns only the first
                // value of a repeated name.
                val parameters = HashMap<String, String?>()
                for (parameterName in intentData.queryParameterNames) {
                    parameters[parameterName] = intentData.getQueryParameter(parameterName)
                }
                webFragment.sendRedirectResult(parameters, false)
            } else {
                val authCode = intentData.getQueryParameter("code")
                // Nothing is sent when the URI has no code parameter.
                if (authCode != null) {
                    webFragment.sendAuthCode("inter_app", null, "code", authCode)
                }
            }
        }
    }
}
