package de.talnolor.ticketing.web

/**
 * Provides the customer data of the EOS shop through the [EosDataRequestHelper].
 */
class EosDataProvider(private val dataRequestHelper: EosDataRequestHelper) : DataFeeder.DataProvider {
    /**
     * Only these two provider names reach the helper; other providers fall through.
     */
    override fun isSupported(provider: String): Boolean {
        return provider == "eos_shop_customer_storage" || provider == "eos_shop_customer_data"
    }

    override suspend fun fetchData(provider: String, key: String?): DataFeeder.DataPackage {
        return dataRequestHelper.requestData(provider, key)
            ?: DataFeeder.DataPackage("error_query", null)
    }
}
