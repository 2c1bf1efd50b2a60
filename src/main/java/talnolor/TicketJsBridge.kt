/*
 * Connects a WebView ticket shop page to the app, so the page's JavaScript can store tickets as
 * entitlements, start payments and credential flows, send tracking, navigate, and read
 * configuration values. Each exposed call works synchronously or launches a coroutine in a
 * lifecycle scope, so the WebView caller does not wait for it. Results go back to the page through
 * callbackListener as "javascript:" URLs or through return values. State shared between calls:
 * ticketJob links fetchTicket with showEntitlement, valueStore keeps page values between putValue
 * and getValue, and entitlementSync is shared by every sync.
 */
package talnolor

import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.navigationactions.TicketWeb
import de.talnolor.data.ticketing.Entitlement
import de.talnolor.data.ticketing.EntitlementMeta
import de.talnolor.data.ticketing.EntitlementRepository
import de.talnolor.data.ticketing.EntitlementType
import de.talnolor.proguard.Keep
import de.talnolor.ticketing.CredentialsService
import de.talnolor.ticketing.TicketEosConnector
import de.talnolor.ticketing.web.DataFeeder
import de.talnolor.ticketing.web.TicketAuthenticationHelper
import de.talnolor.ticketing.web.TicketWebUtils
import de.talnolor.tracking.Webbug
import de.talnolor.utils.AppUtils
import de.talnolor.utils.EncryptionUtils
import de.talnolor.utils.UiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * Most constructor values are handed back unchanged by the page getters; authenticators are looked
 * up by provider name, and a null ticketAuthService or credentialsService turns the matching calls
 * into no-ops.
 */
class TicketJsBridge constructor(
    private val lifecycleOwner: LifecycleOwner,
    activity: FragmentActivity,
    private val talnolorViewNavigation: ViewNavigation,
    private val shopContext: String?,
    private val reconstructionKey: String?,
    private val locationId: String?,
    private val tariffResultAdditionalData: String?,
    private val provider: String?,
    private val authenticators: Map<String, TicketAuthenticationHelper>,
    private val ticketAuthService: DataFeeder?,
    private val callbackListener: CallbackListener<String>,
    private val credentialsService: CredentialsService?,
) {
    /**
     * The FragmentActivity is kept only as a ComponentActivity; it serves as the Context for
     * dialogs and toasts and supplies lifecycleScope.
     */
    private val activity: ComponentActivity = activity
    /**
     * Holds the most recent fetchTicket coroutine, so a later fetch can cancel it and
     * showEntitlementCoroutine can wait for it.
     */
    private var ticketJob: Job? = null
    /**
     * Page-set key/value pairs, kept as long as this bridge instance lives.
     */
    private val valueStore = ValueStore()

    /**
     * Lazy, so the sync object is created on first use and bound to lifecycleOwner's lifecycle
     * rather than the activity's.
     */
    private val entitlementSync by lazy {
        EntitlementActions.createSync(lifecycleOwner.lifecycle)
    }

    /**
     * First saves the ticket metadata in LOADING state, then loads the full entitlement, saves it
     * and starts a sync.
     */
    @JavascriptInterface
    @Keep
    fun fetchTicket(
        brandName: String?,
        brandImage: String?,
        id: String,
        name: String,
        info: String,
        price: String,
        timeBought: String,
        timeValidStart: String,
        timeValidEnd: String,
    ) {
        // Every "Z" is removed before parsing; any parse exception yields 0L instead of failing
        // the JavaScript call.
        fun parseTimestamp(timestamp: String) = try {
            Timestamp.parse(timestamp.replace("Z", "")).toEpochMillis()
        } catch (e: Exception) {
            0L
        }

        val ticket = EntitlementMeta(
            id = id,
            title = name,
            subtitle = info,
            formattedPrice = price,
            brandName = brandName,
            logo = brandImage,
            loadingState = EntitlementLoadingState.LOADING,
            category = EntitlementCategory.TICKET,
            validSince = parseTimestamp(timeBought),
            validFrom = parseTimestamp(timeValidStart),
            validUntil = parseTimestamp(timeValidEnd),
        )
        // A second fetch cancels the first, so only the latest fetch goes on to load and sync,
        // though an earlier saveMeta may already have been written.
        ticketJob?.cancel()
        ticketJob = activity.lifecycleScope.launch {
            // Only IllegalArgumentException is swallowed; any other exception from saveMeta ends
            // the coroutine before loading.
            try {
                EntitlementRepository.instance.saveMeta(ticket)
            } catch (e: IllegalArgumentException) {
                // loading the entitlement is attempted anyway
            }
            // A null result skips saving and syncing, so the stored metadata stays in LOADING
            // state.
            EntitlementActions.loadEntitlement(activity, ticket)?.let { entitlement ->
                EntitlementRepository.instance.saveEntitlement(entitlement)
                syncEntitlements()
            }
        }
    }

    @JavascriptInterface
    @Keep
    fun close() {
        // Dismissal is dispatched to the UI thread because JavaScript interface methods are not
        // called on the main thread.
        AppUtils.runOnUiThread(talnolorViewNavigation::dismiss)
    }

    /**
     * Returns an id right away while the request runs in ticketAuthService's scope; the page can
     * match the later answer by this id.
     */
    @JavascriptInterface
    @Keep
    fun requestData(groupId: String?, data: String?): String? {
        if (groupId == null) return null
        ticketAuthService ?: return null
        // Kotlin string concatenation turns a null data into the text "null", so groupId "a" with
        // null data hashes "anull"; equal pairs always give equal ids.
        val uid = EncryptionUtils.md5(groupId + data)

        ticketAuthService.coroutineScope.launch {
            ticketAuthService.requestData(uid, groupId, data)
        }

        return uid
    }

    @JavascriptInterface
    @Keep
    fun getProvider() = provider

    @JavascriptInterface
    @Keep
    fun requestAuthCode(provider: String, data: String?, isValid: Boolean) {
        // An unknown provider name is ignored without any reply to the page.
        authenticators[provider]?.handleResult(data, isValid)
    }

    @JavascriptInterface
    @Keep
    fun setTicket(
        type: String?,
        tariffJSON: String?,
        id: String,
        name: String,
        info: String,
        price: String,
        timeBought: String,
        timeValidStart: String,
        timeValidEnd: String,
    ) {
        // Only type "HTML", in any letter case, is handled; a null or other type returns without
        // effect.
        if (!"HTML".equals(type, true)) {
            return
        }
        // Unlike fetchTicket, the entitlement is complete at once (LOADED), so nothing is loaded
        // and ticketJob is not touched.
        lifecycleOwner.lifecycleScope.launch {
            fun parseTimestamp(timestamp: String) = try {
                Timestamp.parse(timestamp.replace("Z", "")).toEpochMillis()
            } catch (e: Exception) {
                0L
            }

            val meta = EntitlementMeta(
                id = id,
                title = name,
                subtitle = info,
                formattedPrice = price,
                type = EntitlementType.HTML,
                loadingState = EntitlementLoadingState.LOADED,
                category = EntitlementCategory.TICKET,
                validSince = parseTimestamp(timeBought),
                validFrom = parseTimestamp(timeValidStart),
                validUntil = parseTimestamp(timeValidEnd)
            )
            // Without tariffJSON the entitlement is saved with metadata only.
            EntitlementRepository.instance.saveEntitlement(
                if (tariffJSON != null) Entitlement(meta, tariffJSON) else Entitlement(meta)
            )
            syncEntitlements()
        }
    }

    @JavascriptInterface
    @Keep
    fun showDialog(title: String?, message: String?, buttonText: String?): Job = activity.lifecycleScope.d {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, null)
            .setCancelable(true)
            .show()
    }

    @JavascriptInterface
    @Keep
    fun pay(bookingInformation: String?, tariffResultId: String?, paymentType: String?) {
        // A null argument returns silently, so the page gets no callback at all in that case.
        if (bookingInformation == null || tariffResultId == null || paymentType == null) return
        val callback = PaymentResultCallback(this, bookingInformation)
        // The service is found by comparing tariffResultId with each paymentServiceKey; the first
        // match wins.
        val paymentService = PaymentServiceRegistry.paymentServices.firstOrNull {
            it.paymentServiceKey == tariffResultId
        }
        if (paymentService == null) {
            // With no matching service the failure is reported through the callback synchronously,
            // before any coroutine work.
            callback.onResult(Result.failure(RuntimeException("unsupported payment type")))
            return
        }

        lifecycleOwner.lifecycle.coroutineScope.d(
            PaymentTask(callback, paymentService, activity, bookingInformation, paymentType)
        )
    }

    @JavascriptInterface
    @Keep
    fun testPaymentAvailable(paymentServiceKey: String?, testPayload: String?) {
        // Null arguments return without a callback; an unknown key reports false.
        if (paymentServiceKey == null || testPayload == null) return
        val callback = PaymentAvailabilityCallback(this, paymentServiceKey)
        val paymentService = PaymentServiceRegistry.paymentServices.firstOrNull {
            it.paymentServiceKey == paymentServiceKey
        }
        if (paymentService != null) {
            lifecycleOwner.lifecycle.coroutineScope.d(
                PaymentTestTask(callback, paymentService, testPayload)
            )
        } else {
            callback.onResult(false)
        }
    }

    @JavascriptInterface
    @Keep
    fun credentialCreate(callbackName: String?) {
        // On success the result is passed as JSON to the page's onCredentialCreate; on failure
        // only a toast with the error message appears.
        launchCredentialService(callbackName) { service, callbackName ->
            service.createCredentials(activity, callbackName).onSuccess {
                callbackListener.onCallback("javascript:onCredentialCreate(${TicketWebUtils.toJsonString(it)})")
                Log.i("WebTicketingBridge", "onCredentialCreate")
            }.onFailure {
                UiUtils.showToast(activity, it.message)
            }
        }
    }

    @JavascriptInterface
    @Keep
    fun credentialGet(callbackName: String?) {
        // Same flow as credentialCreate, but the JSON goes to onCredentialGet.
        launchCredentialService(callbackName) { service, callbackName ->
            service.getCredentials(activity, callbackName).onSuccess {
                callbackListener.onCallback("javascript:onCredentialGet(${TicketWebUtils.toJsonString(it)})")
                Log.i("WebTicketingBridge", "onCredentialGet")
            }.onFailure {
                UiUtils.showToast(activity, it.message)
            }
        }
    }

    @JavascriptInterface
    @Keep
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    fun getProperty(propertyName: String?): String? = when (propertyName) {
        "LANG_ISO_639_1" -> activity.getString(R.string.haf_config_language_key2)
        "APP_VERSION" -> {
            // Version code of this app's own package, as a decimal string: longVersionCode from
            // API 28 on, the older int versionCode below it.
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
            else packageInfo.versionCode.toLong()).toString()
        }
        "PLATFORM" -> "android"
        else -> MainConfig.instance.get(propertyName)
    }

    @JavascriptInterface
    @Keep
    fun getLocationId() = locationId

    @JavascriptInterface
    @Keep
    fun getShopContext() = shopContext

    @JavascriptInterface
    @Keep
    fun getReconstructionKey() = reconstructionKey

    @JavascriptInterface
    @Keep
    fun showConnectionDetails(reconKey: String) {
        lifecycleOwner.lifecycle.coroutineScope.d(
            ConnectionDetailsTask(reconKey, activity, talnolorViewNavigation)
        )
    }

    @JavascriptInterface
    @Keep
    fun trackEvent(event: String?, valueMap: String?) {
        if (event == null) return

        // valueMap must be a JSON object string; a null event is dropped before tracking.
        Webbug.trackExternalEvent("webticketing", event, parseParams(valueMap))
    }

    @JavascriptInterface
    @Keep
    fun trackScreen(screen: String?, valueMap: String?) {
        if (screen == null) return

        Webbug.trackExternalScreen(activity, "webticketing", screen, parseParams(valueMap))
    }

    @JavascriptInterface
    @Keep
    fun putValue(key: String?, value: String?) {
        // A null key or value is ignored, so an existing entry is kept rather than cleared.
        if (key == null || value == null) return
        valueStore.values.put(key, value)
    }

    @JavascriptInterface
    @Keep
    fun getValue(key: String?): String? {
        return valueStore.values.get(key)
    }

    @JavascriptInterface
    @Keep
    fun getTariffResultAdditionalData(): String? = tariffResultAdditionalData

    @JavascriptInterface
    @Keep
    fun showTicketList() {
        // With ticket web configured the in-app list screen is shown; otherwise the call goes to a
        // registered TicketListNavigator, if any.
        if (TicketWebUtils.isTicketWebConfigured()) {
            talnolorViewNavigation.showView(TicketListScreen(), TicketWeb, 12)
        } else {
            ServiceRegistry.get(TicketListNavigator::class.java)?.showTicketList()
        }
    }

    @JavascriptInterface
    @Keep
    fun showEntitlement(entitlementId: String?) {
        activity.lifecycleScope.launch {
            showEntitlementCoroutine(entitlementId)
        }
    }

    /**
     * Order matters: wait for a pending fetch, reset navigation to TicketWeb, sync with a progress
     * dialog, then open the entitlement so it can be found locally.
     */
    private suspend fun showEntitlementCoroutine(entitlementId: String?) {
        // Wait for a running ticket fetch before continuing
        if (ticketJob?.isActive == true) {
            val waitDialog = AlertDialog.Builder(activity)
                .setView(R.layout.haf_view_progress_indeterminate)
                .create()
            waitDialog.show()
            // finally dismisses the dialog even if the wait is cancelled together with the
            // lifecycle scope.
            try {
                ticketJob?.join()
            } finally {
                waitDialog.dismiss()
            }
        }

        talnolorViewNavigation.clearStack()
        talnolorViewNavigation.selectAction(TicketWeb, true)
        val progressDialog = AlertDialog.Builder(activity)
            .setView(R.layout.haf_view_progress_indeterminate)
            .create()
        progressDialog.show()
        try {
            entitlementSync.sync()
        } finally {
            progressDialog.dismiss()
        }

        // A null id or a false result from openEntitlement shows an error toast that includes the
        // id.
        val gPassOpen = entitlementId?.let { EntitlementActions.openEntitlement(activity, entitlementId) } ?: false
        if (!gPassOpen) {
            UiUtils.showToast(
                activity, activity.getString(R.string.haf_tariff_show_entitlement_error, entitlementId)
            )
        }
    }

    @JavascriptInterface
    @Keep
    fun syncEntitlements() {
        // Fire-and-forget: the JavaScript caller gets no result or error from the sync.
        lifecycleOwner.lifecycleScope.launch {
            entitlementSync.sync()
        }
    }


    /**
     * The two-argument form always uses the "relation" screen type.
     */
    @JavascriptInterface
    @Keep
    fun showTicketProductScreen(identifier: String?, productId: String?) =
        showTicketProductScreen(identifier, productId, "relation")

    /**
     * Returns true only when a connector is registered, the screen type is known and a request
     * could be built.
     */
    @JavascriptInterface
    @Keep
    fun showTicketProductScreen(
        identifier: String?, productId: String?, screenType: String?
    ): Boolean {
        val connector = ServiceRegistry.get(TicketEosConnector::class.java)
        if (connector != null && screenType != null) {
            val routing = when (screenType) {
                "product" -> if (identifier != null && productId != null) {
                    try {
                        // For "product", identifier is a JSON BookingResult and productId a Base64
                        // search context; decoding errors yield null and so false.
                        val productIds = BookingMapper.toBooking(
                            JsonFormat.instance.decode(BookingResult.serializer(), identifier)
                        )
                        // The decoded bytes are read with the platform default charset.
                        val searchContext = String(
                            Base64.decode(productId, Base64.DEFAULT)
                        )
                        ProductRequestFactory.fromBooking(productIds, searchContext, null, null)
                    } catch (e: DecodingException) {
                        null
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } else null
                "relation" -> if (identifier != null && productId != null) TicketProductRequest(
                    path = productId,
                    reconstructionKey = identifier,
                    eosService = ConfigStore.instance.getString("EOS_SERVICE", "talnolor")
                ) else null
                else -> return false
            }

            if (routing != null) {
                connector.showProduct(activity, ProductScreenArgs(routing), false)
                return true
            }
        }
        return false
    }

    /**
     * Null or malformed JSON gives an empty map; otherwise each top-level value is read with
     * getString.
     */
    private fun parseParams(params: String?): HashMap<String, String> {
        return HashMap<String, String>().also { trackingValues ->
            params?.let {
                try {
                    val paramMap = JSONObject(params)
                    for (key in paramMap.keys()) {
                        trackingValues[key] = paramMap.getString(key)
                    }
                } catch (e: JSONException) {
                    "illegal params: $params"
                }
            }
        }
    }

    private fun launchCredentialService(
        callbackName: String?,
        block: suspend (CredentialsService, String) -> Unit,
    ) {
        // A null callback name or a missing credentials service ends the call before any coroutine
        // starts; only the missing service is logged.
        callbackName ?: return
        val service = credentialsService ?: run {
            Log.e("WebTicketingBridge", "Error: Credential service is not configured.")
            return
        }
        activity.lifecycleScope.launch {
            block(service, callbackName)
        }
    }
}
