/*
 * Declares the abstract contract for a ticket shop connector, which the web helpers look up
 * through LogLevelChecker.getInstance and never construct themselves. Callers call initialize,
 * then use backend selection, the screen launchers, login state and the customer data calls. Most
 * screen launchers take a forResult flag, and when it is false they default their tracking source
 * to "ticket_shop". Asynchronous results arrive either through the listener or callback objects
 * passed in, or through suspend functions. Login and purchase events are pushed to any listeners
 * added here.
 */
package de.talnolor.ticketing

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import de.talnolor.data.TariffProductData

import talnolor.AccessTokenCallback
import talnolor.CustomerDataListener
import talnolor.ExternalProductReceiver
import talnolor.StorageDeleteListener
import talnolor.StorageGetListener
import talnolor.StorageSaveListener
import talnolor.TrackingConfig

abstract class TicketEosConnector {
    companion object {
        /**
         * These are plain Int codes from 0 to 5. showTicketsScreen takes its type as a bare Int,
         * so its signature does not limit callers to these values.
         */
        const val TICKETS_ALL = 0
        const val TICKETS_PURCHASED = 1
        const val TICKETS_SUGGESTIONS = 2
        const val TICKETS_FAVORITES = 3
        const val TICKETS_BUY = 4
        const val TICKETS_DASHBOARD = 5
    }

    abstract val requestCode: Int
    abstract val backPressResultCode: Int

    abstract fun getCurrentUser(context: Context): String


    /**
     * Every call that omits source passes "ticket_shop".
     */
    abstract fun initialize(
        context: Context,
        appName: String,
        clientId: String,
        environment: String,
        isDebug: Boolean,
        testAPI: Boolean,
        isTest: Boolean,
        source: String = "ticket_shop"
    )

    abstract fun getSelectedBackend(context: Context): String

    abstract fun isBackendSelectionRequired(context: Context): Boolean
    abstract fun hasFeatureBackendSelectableByUser(): Boolean
    /**
     * The Boolean result and the dismiss listener are the only signals a caller gets back from the
     * dialog. showAlways is passed through to the implementation unchanged.
     */
    abstract fun showBackendSelectionDialog(
        context: Context,
        showAlways: Boolean,
        dismissListener: DialogInterface.OnDismissListener
    ): Boolean

    abstract fun initTracking(
        context: Context,
        trackingConfig: TrackingConfig,
        updatedPrivacyString: String
    )

    /**
     * A default value may refer to an earlier parameter. A call with forResult = true and no
     * source passes null, while forResult = false passes "ticket_shop". The same rule applies to
     * each launcher below that has this default.
     */
    abstract fun showProductListScreenByCategoryId(
        activity: Activity,
        forResult: Boolean,
        categoryId: String,
        searchString: String,
        source: String? = if (forResult) null else "ticket_shop"
    )

    abstract fun showProduct(
        activity: Activity,
        productData: TariffProductData,
        forResult: Boolean,
        source: String? = if (forResult) null else "ticket_shop"
    )

    abstract fun showLoginScreen(
        activity: Activity,
        forResult: Boolean,
        source: String? = if (forResult) null else "ticket_shop"
    )

    abstract fun showPersonalDataScreen(
        activity: Activity,
        forResult: Boolean,
        source: String? = if (forResult) null else "ticket_shop"
    )

    abstract fun showTicketListScreen(
        activity: Activity,
        forResult: Boolean,
        source: String? = if (forResult) null else "ticket_shop"
    )

    abstract fun showSettingsScreen(
        activity: Activity,
        forResult: Boolean,
        source: String? = if (forResult) null else "ticket_shop"
    )

    /**
     * Unlike the other launchers, this default is "cibo_ticket".
     */
    abstract fun showXiXoDashboard(context: Context, source: String = "cibo_ticket")

    abstract fun isUserLoggedIn(context: Context): Boolean

    /**
     * EosTicketAuthenticationHelper passes its request name as userToken and itself as the
     * listener, then waits for the callback.
     */
    abstract fun requestAccessToken(context: Context, userToken: String, listener: AccessTokenCallback)
    /**
     * Both web helpers add themselves in registerObserver and remove themselves in
     * unregisterObserver, so the listener set follows their observer registration.
     */
    abstract fun addLoginEventListener(eventListener: EosLoginEventListener)
    abstract fun removeLoginEventListener(eventListener: EosLoginEventListener)

    abstract fun showPurchasedTicket(
        context: Context,
        ticketId: String,
        source: String = "ticket_shop"
    )

    abstract fun showTicketsScreen(
        activity: Activity,
        ticketsType: Int,
        source: String = "ticket_shop"
    )

    /**
     * These must be called from a coroutine, and they suspend until the implementation produces
     * its answer.
     */
    abstract suspend fun getValidTicketsList(context: Context): List<String>
    abstract suspend fun isTicketAvailable(context: Context, productData: TariffProductData): Boolean

    /**
     * The result comes only through the listener. EosDataRequestHelper wraps a coroutine
     * continuation in such a listener to turn this call into a suspend call.
     */
    abstract fun getCustomerData(context: Context, listener: CustomerDataListener)

    abstract fun getFromCustomerStorage(context: Context, category: String, key: String, listener: StorageGetListener)

    abstract fun saveIntoCustomerStorage(
        context: Context,
        category: String,
        key: String,
        value: String,
        listener: StorageSaveListener
    )

    abstract fun deleteFromCustomerStorage(
        context: Context,
        category: String,
        key: String,
        listener: StorageDeleteListener
    )

    abstract fun addExternalProductReceiver(receiver: ExternalProductReceiver)
    abstract fun removeExternalProductReceiver(receiver: ExternalProductReceiver)

    abstract fun addPurchaseEventListener(eventListener: EosPurchaseEventListener)
}
