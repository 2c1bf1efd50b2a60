/*
 * Serves web screen data requests for customer data and customer storage by forwarding them to the
 * ticket shop connector. requestData decodes the JSON payload and rejects incomplete storage
 * queries. It then makes sure a user is logged in and suspends until a connector callback answers.
 * When a login is required, it opens the login screen and waits on loginSignal. The ON_RESUME
 * lifecycle event or a login event releases that wait. Errors come back as DataPackage codes such
 * as "error_query", "no_user" and "no_provider", not as exceptions.
 */
package de.talnolor.ticketing.web

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import de.talnolor.ticketing.EosLoginEventListener
import de.talnolor.ticketing.TicketEosConnector

import talnolor.ConfigurationStore
import talnolor.LogLevelChecker
import talnolor.LoginSignal
import talnolor.StorageDeleteListener
import talnolor.StorageGetListener
import talnolor.StorageSaveListener
import talnolor.CustomerDataListener

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class EosDataRequestHelper(context: FragmentActivity, screen: TicketWebScreen) :
    TicketLifecycleObserver(context, screen), EosLoginEventListener {
    /**
     * This signal is shared between the suspended requestData call, which awaits it, and the
     * lifecycle and login callbacks, which dispatch it.
     */
    private val loginSignal: LoginSignal = LoginSignal(1)
    /**
     * The connector is resolved on first access and cached, and it may be null. The safe calls
     * skip listener registration and login handling when it is null.
     */
    private val connectorLazy = lazy<TicketEosConnector?> { LogLevelChecker.getInstance(TicketEosConnector::class.java) }

    override fun registerObserver() {
        super.registerObserver()
        connectorLazy.value?.addLoginEventListener(this)
    }

    override fun unregisterObserver() {
        super.unregisterObserver()
        connectorLazy.value?.removeLoginEventListener(this)
    }

    /**
     * Returning from the login screen resumes the activity, which releases a waiting requestData
     * even if no login event arrived. runCatching drops any exception thrown by dispatch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun dispatchLoginSignal() {
        runCatching {
            loginSignal.dispatch()
        }
    }

    /**
     * A login event dispatches right away, so a waiting request can continue before the activity
     * resumes.
     */
    override fun onUserLoggedIn() {
        dispatchLoginSignal()
    }

    override fun onUserLoggedOut() {
    }

    /**
     * The function returns null when requestData is null or when decoding yields null.
     */
    suspend fun requestData(requestType: String?, requestData: String?): DataFeeder.DataPackage? {
        val safeRequestData = requestData ?: return null
        val request = ConfigurationStore.Default.decodeFromString(ProviderJsonData.serializer(), safeRequestData) ?: return null
        val connector = LogLevelChecker.getInstance(TicketEosConnector::class.java)

        // Storage queries need a name and a key, and "set" also needs a value. For example,
        // {"request":"set","name":"n","key":"k"} with no value returns "error_query" before any
        // login check.
        if (requestType == "eos_shop_customer_storage" && (
                    (request.key == null ||
                            (request.request == "set" && request.value == null) ||
                            request.name == null
                            )
            )
        ) {
            return DataFeeder.DataPackage("error_query", null)
        }

        // User not logged in
        if (request.showLoginScreen && !connector.isUserLoggedIn(activity)) {
            connectorLazy.value?.showLoginScreen(activity, true)
            loginSignal.await()
        }
        // The check repeats after the wait, so a cancelled or failed login returns "no_user". The
        // check also runs when no login screen was requested. As a result, an unknown requestType
        // with no user gets "no_user", not "no_provider".
        val connector3 = connectorLazy.value
        if ((connector3 == null) || !connector3.isUserLoggedIn(activity)) {
            return DataFeeder.DataPackage("no_user", null)
        }

        // Each branch either resumes the continuation at once with an error package or hands it to
        // a callback wrapper for the connector to complete.
        return suspendCancellableCoroutine {

            when (requestType) {
                "eos_shop_customer_data" -> {
                    if ("get" == request.request) {
                        connector.getCustomerData(
                            activity,
                            CustomerDataCallback(it)
                        )
                    } else {
                        it.resume(DataFeeder.DataPackage("error_query", null))
                    }
                }

                "eos_shop_customer_storage" -> {
                    if ("get" == request.request) {
                        // The !! operators rely on the check above. This branch matches the same
                        // requestType, so name and key are non-null here, and value is non-null
                        // for "set".
                        connector.getFromCustomerStorage(
                            activity,
                            request.name!!,
                            request.key!!,
                            StorageGetCallback(it)
                        )
                    } else if ("set" == request.request) {
                        connector.saveIntoCustomerStorage(
                            activity,
                            request.name!!,
                            request.key!!,
                            request.value!!,
                            StorageSaveCallback(it)
                        )
                    } else if ("delete" == request.request) {
                        connector.deleteFromCustomerStorage(
                            activity,
                            request.name!!,
                            request.key!!,
                            StorageDeleteCallback(it)
                        )
                    } else {
                        it.resume(DataFeeder.DataPackage("error_query", null))
                    }
                }

                else -> {
                    it.resume(DataFeeder.DataPackage("no_provider", null))
                }
            }
        }
    }

    /**
     * Each wrapper carries the continuation of one pending requestData call into the connector's
     * listener.
     */
    class CustomerDataCallback(val continuation: CancellableContinuation<DataFeeder.DataPackage>) :
        CustomerDataListener {

    }

    class StorageGetCallback(val continuation: CancellableContinuation<DataFeeder.DataPackage>) :
        StorageGetListener

    class StorageSaveCallback(val continuation: CancellableContinuation<DataFeeder.DataPackage>) :
        StorageSaveListener

    class StorageDeleteCallback(val continuation: CancellableContinuation<DataFeeder.DataPackage>) :
        StorageDeleteListener
}
