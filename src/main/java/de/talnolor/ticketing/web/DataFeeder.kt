package de.talnolor.ticketing.web

import talnolor.ProviderDataRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This class is meant to serve as a mediator for a data fetch request.
 *
 * Therefore it accepts a provider key and optionally a key to access the provider implementation.
 * The result is then handed to the [dataConsumer]. To route the result correctly the caller also has to provide a
 * callbackId, which is passed on together with the result.
 *
 * The approach of this class is to have an internal [ProviderSource] that serves the registered provider data.
 * Further providers can be implemented by the caller, to be inserted in the additionalSources list to gain further flexibility.
 */
class DataFeeder(
    private val coroutineScope: CoroutineScope,
    additionalSources: List<DataProvider>,
    private val dataConsumer: (String, String, String?, String?) -> Unit
) {

    data class DataPackage(val resultCode: String?, val resultPayload: String?)

    interface DataProvider {
        fun isSupported(provider: String): Boolean
        suspend fun fetchData(provider: String, key: String?): DataPackage
    }

    // the internal source always comes first, so it can never be replaced or turned off
    private class ProviderSource() : DataProvider {

        override fun isSupported(provider: String): Boolean {
            return ProviderDataRegistry.providers.any { it.first == provider }
        }

        override suspend fun fetchData(provider: String, key: String?): DataPackage {
            val tk = ProviderDataRegistry.providers.firstOrNull { it.first == provider }
            // The result code is always "ok", even for an unknown provider or key; the payload is
            // then null.
            return DataPackage("ok", key?.let { tk?.second?.get(key)})
        }
    }

    private val sources = listOf(ProviderSource()) + additionalSources

    /*
     * Inserts a job into the given [coroutineScope]. The job asks all set [sources] if they can handle
     * the given [provider] parameter. If one of them can, the [DataProvider.fetchData] method is invoked to access the data
     * asynchronously. The resulting [DataPackage] is then given to the [dataConsumer] together with the [callbackId].
     * If no source supports the provider, "no_provider" is reported instead.
     */
    fun requestData(provider: String, key: String? = null, callbackId: String) {
        // Each request runs in its own coroutine, so results may reach dataConsumer in a different
        // order than requested.
        coroutineScope.launch() {
            // Only the first supporting source is asked; later sources that also support the
            // provider are skipped.
            val data = sources.firstOrNull { it.isSupported(provider) }?.fetchData(provider, key)

            // Data is null only when no source supports the provider, since fetchData never
            // returns null.
            data?.let {
                // Argument order is callbackId, provider, resultCode, resultPayload.
                dataConsumer(callbackId, provider, data.resultCode, data.resultPayload)
            } ?: dataConsumer(callbackId, provider, "no_provider", null)
        }
    }
}
