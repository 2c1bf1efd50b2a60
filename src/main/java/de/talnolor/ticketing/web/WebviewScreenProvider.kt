/*
 * Builds a generic web view fragment from caller arguments, copying the URL and an optional header
 * map into the keys the fragment reads.
 */
package de.talnolor.ticketing.web

import android.content.Context
import android.os.Bundle
import de.talnolor.proguard.Keep
import talnolor.BaseFragment
import talnolor.ScreenProvider
import talnolor.WebViewFragment
import java.io.Serializable

@Keep
class WebviewScreenProvider : ScreenProvider<BaseFragment> {

    override val key: String = "de.talnolor.app.WEBVIEW"

    val ARG_URL = "de.talnolor.app.URL"

    @Suppress("RedundantSuspendModifier")
    override suspend fun getValue(context: Context, arguments: Bundle?): BaseFragment {
        // A missing bundle or URL becomes an empty string rather than null.
        val url = arguments?.getString(ARG_URL) ?: ""
        val bundle = Bundle()
        bundle.putString("de.talnolor.framework.WebViewScreen.URL", url)
        val headers: Serializable? = arguments?.getSerializable(ARG_HEADERS)
        // Headers that are absent or not a HashMap are stored as null.
        bundle.putSerializable("de.talnolor.framework.WebViewScreen.HEADERS", headers as? HashMap<String, Any>)
        val webViewFragment = WebViewFragment()
        webViewFragment.arguments = bundle
        return webViewFragment
    }

    val ARG_HEADERS = "de.talnolor.app.HEADERS"

}
