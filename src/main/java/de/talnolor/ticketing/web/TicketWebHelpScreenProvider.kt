/*
 * Builds the help screen as a web view fragment that opens the support URL from preferences,
 * localized for the given context, under the support title string.
 */
package de.talnolor.ticketing.web

import android.content.Context
import android.os.Bundle
import de.talnolor.android.R
import de.talnolor.net.UrlFactory
import de.talnolor.proguard.Keep
import talnolor.BaseFragment
import talnolor.Preferences
import talnolor.ScreenProvider
import talnolor.WebViewFragment

@Keep
class TicketWebHelpScreenProvider : ScreenProvider<BaseFragment> {

    override val key = "de.talnolor.ticketing.web.HELP"

    override suspend fun getValue(context: Context, arguments: Bundle?): BaseFragment {
        // An unset preference gives an empty string, which is still passed on to localizeUrl.
        var url = Preferences.instance.getString("URL_SUPPORT", "")
        url = UrlFactory.localizeUrl(context, url)
        val bundle = Bundle()
        bundle.putString("de.talnolor.framework.WebViewScreen.URL", url)
        bundle.putString("de.talnolor.framework.WebViewScreen.TITLE", context.getString(R.string.haf_xbook_support))
        val webViewFragment = WebViewFragment()
        webViewFragment.arguments = bundle
        return webViewFragment
    }
}
