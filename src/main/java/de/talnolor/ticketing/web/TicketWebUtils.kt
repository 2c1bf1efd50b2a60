/*
 * Builds the ticketing start URL and formats JavaScript calls into a WebView. buildUrl fills in
 * the base URL placeholder and appends the client's query parameters. callJs encodes each argument
 * with toJsonString through ValueToJsonFunction and runs the script on the UI thread.
 */
package de.talnolor.ticketing.web

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebView
import de.talnolor.app.MainConfig
import de.talnolor.net.UrlFactory
import de.talnolor.utils.AppUtils
import talnolor.ConfigurationStore
import talnolor.JsonElementFactory
import talnolor.PackageManagerWrappers
import talnolor.Preferences
import talnolor.PreferencesHelper
import talnolor.StringSerializerHolder
import talnolor.WebViewScriptRunnable

object TicketWebUtils {

    fun buildUrl(context: Context, url: String): String {
        val urlOverrideBase = PreferencesHelper.getString("spf_url_override_url")
        val overrideEnabled = PreferencesHelper.getBoolean("spf_url_override_enable") && !urlOverrideBase.isNullOrEmpty()
        // The override base is used only when its switch is on and the override string is
        // non-empty; otherwise the main configuration's TICKETING_BASE_URL is used.
        val baseUrl = if (overrideEnabled) urlOverrideBase else MainConfig.instance.getString("TICKETING_BASE_URL", "")

        // Only the literal placeholder text is replaced; a URL without it is kept as given.
        val builder = Uri.parse(url.replace("<TICKETING_BASE_URL>", baseUrl!!)).buildUpon()

        val lang = UrlFactory.localizeUrl(context, "<LANG2>")
        val packageName = context.packageName

        var info: PackageInfo? = null
        try {
            info = PackageManagerWrappers.packageManager(context).context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            // the version parameter is left out when the package info is unavailable
        }

        // When the package lookup fails, the version is empty, and the filter below then drops
        // appVersion.
        val version = if (info != null) info.versionCode.toString() else ""
        val clientId = Preferences.instance.getString("TICKETING_CLIENT_ID", "")

        // Empty values are left out. For example, with a blank client ID and a failed version
        // lookup, only appType and lang (if non-empty) are appended.
        val params = mapOf(
            "appType" to "android",
            "lang" to lang,
            "appVersion" to version,
            "clientId" to clientId
        ).filter { it.value.isNotEmpty() }

        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }

        return builder.build().toString()
    }

    /**
     * Non-null values are turned into their toString() text before encoding, while null becomes
     * the bare literal null.
     */
    fun toJsonString(value: Any?): String =
        if (value != null) ConfigurationStore.json.encodeToString(
            StringSerializerHolder.serializer(),
            JsonElementFactory.toJsonElement(value.toString())
        ) else "null"

    /**
     * Arguments are joined with ", ". For example, callJs(v, "f", null, "x") produces f(null,
     * <encoded x>). The script is posted to the UI thread because WebView calls must run there.
     */
    fun callJs(view: WebView, functionName: String, vararg args: Any?) {
        val js = "$functionName(${args.joinToString(transform = ValueToJsonFunction)})"
        AppUtils.runOnUiThread(WebViewScriptRunnable(view, js))
    }

    /**
     * Counts as configured whenever the stored ticket web URL is non-empty.
     */
    fun isTicketWebConfigured(): Boolean = Preferences.instance.getTicketWebURL().isNotEmpty()
}
