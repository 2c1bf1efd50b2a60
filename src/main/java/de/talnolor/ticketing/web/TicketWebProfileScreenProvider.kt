/*
 * Builds the profile screen as a ticket web screen pointed at the profile URL from preferences,
 * with every other factory argument left empty or null.
 */
package de.talnolor.ticketing.web

import android.content.Context
import android.os.Bundle
import de.talnolor.proguard.Keep
import talnolor.BaseFragment
import talnolor.Preferences
import talnolor.ScreenProvider

@Keep
class TicketWebProfileScreenProvider : ScreenProvider<BaseFragment> {

    override val key: String = "de.talnolor.ticketing.web.PROFILE"

    override suspend fun getValue(context: Context, arguments: Bundle?): BaseFragment {
        // A missing preference yields an empty URL.
        val profileUrl = Preferences.instance.getString("TICKETING_WEB_PROFILE_URL", "")
        return TicketWebScreen.Factory.newInstance(
            profileUrl, "",
            "", "", null, null
        )
    }
}
