/*
 * A fragment that hosts a WebView for a ticketing page and connects the page to native code in
 * both directions. The page calls in through the JavaScript interface named "WebViewTicketing".
 * Native results go back out as global JavaScript calls made through TicketWebUtils.callJs.
 * onAttach reads the fragment arguments, builds the start URL and registers the
 * authentication-helper observers, and onDetach undoes that. onCreateView configures the WebView,
 * its clients and the bridge, and onDestroyView destroys the WebView. Links to a host other than
 * the start URL's host go to the external link handler, and geolocation prompts from the start
 * host are answered through the shared GeolocationState.
 */
package de.talnolor.ticketing.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R
import de.talnolor.app.permission.LocationPermissionChecker
import de.talnolor.ticketing.CredentialsService
import de.talnolor.utils.AppUtils
import de.talnolor.utils.extension.setupDarkmode
import de.talnolor.utils.isItTrue
import talnolor.AuthProviderRegistry
import talnolor.BackPressedUtils
import talnolor.BaseFragment
import talnolor.CredentialsServiceHolder
import talnolor.ExternalLinkHandler
import talnolor.FileChooserHelper
import talnolor.GeolocationCallback
import talnolor.TalnolorWebViewClient
import talnolor.IntentReceiver
import talnolor.LifecycleScopes
import talnolor.LocationPermissionFlow
import talnolor.LogLevelChecker
import talnolor.NavControllerProvider
import talnolor.PermissionSettingsDialog
import talnolor.PopupWindowHandler
import talnolor.TicketJsBridge
import talnolor.TicketingIntentHandler
import talnolor.WebViewWrapper
import org.json.JSONObject

class TicketWebScreen : BaseFragment() {

    /**
     * Set when shouldOverrideUrlLoading hands a link to an outside app; onResume reads it to
     * report redirectResult once and then clears it.
     */
    private var externalLinkOpened = false
    /**
     * onResume sends the redirect result only while this is false, and it resets the flag to false
     * on every resume.
     */
    private var resumeHandled = false

    private var fileChooserHelper: FileChooserHelper? = null

    /**
     * Holds the prompt that is waiting for an answer between onGeolocationPermissionsShowPrompt
     * and onPermissionsResult or GeolocationCallback; each new prompt overwrites the previous
     * origin and callback.
     */
    inner class GeolocationState {
        var origin: String? = null
        var callback: GeolocationPermissions.Callback? = null
    }

    private val geolocationState = GeolocationState()

    /**
     * Keyed by provider name ("eos_shop", "openid"). It is filled in onAttach, handed to
     * TicketJsBridge in onCreateView and unregistered in onDetach.
     */
    private val authenticationHelpers = HashMap<String, TicketAuthenticationHelper>()

    // Created reflectively; stays null when no implementation is available
    private val credentialsService: CredentialsService? =
        CredentialsServiceHolder.implementationConstructor?.newInstance(this) as? CredentialsService

    /**
     * Calls redirectResult(result, map) in the page, with the map converted to a JSONObject; a
     * null map reaches the page as the bare null literal.
     */
    fun sendRedirectResult(jsonResult: HashMap<String, Any?>?, result: Boolean) {
        if (webView == null) {
            return
        }
        val map = if (jsonResult != null) JSONObject(jsonResult) else null
        webView?.let { TicketWebUtils.callJs(it, "redirectResult", result, map) }
    }

    /**
     * The JavaScript argument order differs from this method's parameter order: error_description
     * comes first, then provider, code and response.
     */
    fun sendAuthCode(provider: String, response: String?, code: String, error_description: String?) {
        webView?.let { TicketWebUtils.callJs(it, "setAuthCode", error_description, provider, code, response) }
    }

    /**
     * Exists only between onCreateView and onDestroyView; every caller goes through a safe call,
     * so page calls made outside that window are dropped.
     */
    private var webView: WebView? = null

    /**
     * Built in onAttach; its host decides which navigations stay in the WebView and which
     * geolocation prompts get answered.
     */
    private var initialUrl: String? = null
    private var shopContext: String? = null
    private var reconKey: String? = null
    private var locationId: String? = null
    private var addData: String? = null
    private var providerName: String? = null
    private val externalLinkHandler = ExternalLinkHandler()
    private var eosDataRequestHelper: EosDataRequestHelper? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as? IntentReceiver)?.setIntentHandler(TicketingIntentHandler(this))

        // The arguments come from Factory.newInstance; a missing URL becomes an empty string
        // before it reaches buildUrl.
        arguments?.let {
            val url = it.getString(EXTRA_URL, "")
            initialUrl = TicketWebUtils.buildUrl(context, url)
            shopContext = it.getString(EXTRA_SHP_CTX)
            reconKey = it.getString(EXTRA_RECON_KEY)
            locationId = it.getString(EXTRA_LOCATION_ID)
            addData = it.getString(EXTRA_ADD_DATA)
            providerName = it.getString(EXTRA_PROVIDER)
        }

        externalLinkHandler.bind(context)
        isScreenShownAfterRotation = true

        // goBack() returns Unit, so the elvis branch runs only when there is no WebView or it has
        // no history; in that case the screen is dismissed.
        BackPressedUtils.addCallback(requireActivity().onBackPressedDispatcher, this, true) {
            webView?.takeIf { it.canGoBack() }?.goBack() ?: NavControllerProvider.provideTalnolorViewNavigation(this@TicketWebScreen).dismiss()
        }

        // The "eos_shop" helpers exist only while debug logging is enabled; otherwise
        // eosDataRequestHelper stays null and DataFeeder receives an empty provider list.
        if (LogLevelChecker.isLevelEnabled(Log.DEBUG)) {
            authenticationHelpers["eos_shop"] = EosTicketAuthenticationHelper(requireActivity(), this)

            eosDataRequestHelper = EosDataRequestHelper(requireActivity(), this)
        }

        if (AuthProviderRegistry.containsKey("de.talnolor.auth.TOKEN")) {
            authenticationHelpers["openid"] = OpenidTicketAuthenticationHelper(requireActivity(), this)
        }
        // Each observer registered here has a matching unregisterObserver call in onDetach.
        for (helper in authenticationHelpers.values) {
            helper.registerObserver()
        }
        eosDataRequestHelper?.registerObserver()

        AppUtils.assertConnectivity(context) {
            NavControllerProvider.provideTalnolorViewNavigation(this).dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this helper is null, onShowFileChooser reports the request as not handled.
        fileChooserHelper = FileChooserHelper(this)
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { // NOSONAR
        val v = inflater.inflate(R.layout.haf_screen_ticket_web, container, false)
        // Multiple-window support makes the WebView route popups through onCreateWindow, and
        // LOAD_NO_CACHE makes each load ignore the HTTP cache.
        webView = (v.findViewById<View>(R.id.ticket_web_content) as WebView?)?.apply {
            with(settings) {
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                setSupportMultipleWindows(true)
                domStorageEnabled = true
            }

            // The bridge captures the argument values at view creation time; onAttach has already
            // filled them, because it runs before onCreateView.
            this.addJavascriptInterface(
                TicketJsBridge(
                    viewLifecycleOwner,
                    requireActivity(),
                    NavControllerProvider.provideTalnolorViewNavigation(this@TicketWebScreen),
                    shopContext,
                    reconKey,
                    locationId,
                    addData,
                    providerName,
                    authenticationHelpers,
                    DataFeeder(
                        LifecycleScopes.getScope(viewLifecycleOwner),
                        eosDataRequestHelper?.let { listOf(EosDataProvider(it)) } ?: emptyList()
                    ) { id, name, permission, revision ->
                        webView?.let {
                            // Goes through the current webView field, so DataFeeder results that
                            // arrive after the view is destroyed are dropped.
                            TicketWebUtils.callJs(it, "resultData", id, name, permission, revision)
                        }
                    }, WebViewWrapper(this), credentialsService
                ),
                "WebViewTicketing"
            )
            webChromeClient = object : WebChromeClient() {
                override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
                    return PopupWindowHandler.handleCreateWindow(view, externalLinkHandler, userGesture, resultMsg)
                }

                // The hosts are compared case-insensitively, and only the page's own host gets an
                // answer; prompts from other hosts never have their callback invoked.
                override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                    val originHost = Uri.parse(origin).host
                    val defaultHost = Uri.parse(initialUrl).host

                    if (originHost.equals(defaultHost, ignoreCase = true)) {
                        val permissionChecker = LocationPermissionChecker(requireContext())
                        geolocationState.origin = origin
                        geolocationState.callback = callback

                        // The third argument, retain = false, means the WebView does not remember
                        // the grant, so the next prompt goes through this check again.
                        if (permissionChecker.areAllPermissionsGranted()) {
                            geolocationState.callback?.invoke(geolocationState.origin, true, false)
                        } else {
                            // When permission is missing, the answer comes later through the
                            // permission flow, using the origin and callback stored above.
                            LocationPermissionFlow(
                                permissionsRequest,
                                permissionChecker,
                                PermissionSettingsDialog(this@TicketWebScreen.context),
                                GeolocationCallback(geolocationState)
                            ).start(viewLifecycleOwner)
                        }
                    }
                }

                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    // Empty titles are skipped, so a page without a title keeps the screen's
                    // current title.
                    if (!TextUtils.isEmpty(title)) {
                        this@TicketWebScreen.setTitle(title)
                        requireActivity().title = title
                    }
                }


                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: WebChromeClient.FileChooserParams
                ): Boolean {
                    fileChooserHelper?.showFileChooser(webView, filePathCallback, fileChooserParams)
                    // Returning false tells the WebView that the chooser was not shown, which can
                    // only happen when onCreate has not run yet.
                    return fileChooserHelper != null
                }
            }
            webViewClient = object : TalnolorWebViewClient(requireContext()) {

                override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                    // Navigation is synced only while the fragment is added, because history
                    // updates can still arrive as the fragment is being removed.
                    if (isAdded) {
                        NavControllerProvider.provideTalnolorViewNavigation(this@TicketWebScreen).syncHistory()
                    }

                    super.doUpdateVisitedHistory(view, url, isReload)
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    // The failed page is replaced by a small HTML error page; when the device is
                    // offline, the WebView's description is swapped for the offline message.
                    val errorMessage = if (AppUtils.isDeviceOnline(requireContext())) description else getString(R.string.haf_error_device_offline)
                    view.loadDataWithBaseURL(
                        null,
                        "<html><head><title>${requireContext().resources.getString(R.string.haf_error_caption)}</title></head><body><h4>${requireContext().resources.getString(R.string.haf_error_caption)}</h4><p>$errorMessage</p></body></html>",
                        "text/html", "UTF-8", null
                    )
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val destUri = Uri.parse(url)
                    val defaultUri = Uri.parse(initialUrl)

                    // A URL without a host, or with the same host as initialUrl, stays in the
                    // WebView through the superclass path; any other host is treated as external.
                    val isExternalLink = destUri.host != null && !destUri.host.equals(defaultUri.host, ignoreCase = true)
                    if (isExternalLink) {
                        if (!externalLinkHandler.openLink(requireActivity(), url)) {
                            with(AlertDialog.Builder(requireContext())) {
                                setTitle(R.string.haf_error_caption)
                                setMessage(R.string.haf_error_no_browser_installed)
                                setPositiveButton(R.string.haf_ok, null)
                                show()
                            }
                        } else {
                            externalLinkOpened = true
                        }
                        // Returning true stops the WebView from loading the URL itself, whether or
                        // not an outside app opened it.
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            setupDarkmode()
            // With no arguments, initialUrl stays null and nothing is loaded.
            initialUrl?.let { loadUrl(it) }
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the field after destroy() turns any later callJs or back-navigation attempt into
        // a no-op.
        webView?.destroy()
        webView = null
    }

    override fun onDetach() {
        super.onDetach()
        (requireActivity() as? IntentReceiver)?.clearIntentHandler()
        // This unbinds the connection that externalLinkHandler.bind set up in onAttach.
        requireContext().unbindService(externalLinkHandler.serviceConnection)
        for (helper in authenticationHelpers.values) {
            helper.unregisterObserver()
        }
        // Only the "eos_shop" entry is removed; the "openid" entry stays and is overwritten by put
        // on the next onAttach.
        authenticationHelpers.remove("eos_shop")
        eosDataRequestHelper?.unregisterObserver()
    }

    /**
     * Stores the parameters in the fragment's argument Bundle, so they survive recreation and
     * onAttach can read them back.
     */
    object Factory {

        fun newInstance(
            url: String, shopContext: String, reconKey: String?,
            locationId: String?, addData: String?, provider: String?
        ): TicketWebScreen {
            val args = Bundle().apply {
                putString(EXTRA_URL, url)
                putString(EXTRA_SHP_CTX, shopContext)
                putString(EXTRA_RECON_KEY, reconKey)
                putString(EXTRA_LOCATION_ID, locationId)
                putString(EXTRA_ADD_DATA, addData)
                putString(EXTRA_PROVIDER, provider)
            }
            return TicketWebScreen().apply {
                arguments = args
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After returning from an external link, the page gets redirectResult(true, null);
        // clearing both flags afterwards keeps it to one call per external open.
        if (externalLinkOpened && !resumeHandled) {
            sendRedirectResult(null, true)
        }
        externalLinkOpened = false
        resumeHandled = false
    }

    override fun onPermissionsResult(result: Map<String, Boolean>) {
        // Only the fine-location entry decides the answer, and the callback of the stored prompt
        // receives it with retain = false; if no prompt is stored, nothing happens.
        val isAllGranted = result[Manifest.permission.ACCESS_FINE_LOCATION].isItTrue()
        geolocationState.apply {
            callback?.invoke(origin, isAllGranted, false)
        }
    }

    /**
     * Tells the base fragment whether Back should first walk the WebView history.
     */
    override fun hasInternalBackStates(): Boolean {
        return webView?.canGoBack() == true
    }

    /**
     * Argument Bundle keys, written by Factory.newInstance and read in onAttach.
     */
    companion object {
        private const val EXTRA_URL = "de.talnolor.ticketing.web.TicketWebScreen.EXTRA_URL"
        private const val EXTRA_SHP_CTX = "de.talnolor.ticketing.web.TicketWebScreen.EXTRA_SHP_CTX"
        private const val EXTRA_RECON_KEY = "de.talnolor.ticketing.web.TicketWebScreen.EXTRA_RECON_KEY"
        private const val EXTRA_LOCATION_ID = "de.talnolor.ticketing.web.TicketWebScreen.EXTRA_LOCATION_ID"
        private const val EXTRA_ADD_DATA = "de.talnolor.ticketing.web.TicketWebScreen.EXTRA_ADD_DATA"
        private const val EXTRA_PROVIDER = "de.talnolor.ticketing.web.TicketWebScreen.EXTRA_PROVIDER"
    }

}
