/*
 * Tests whether a RegisteredDataProvider's id equals the providerId given at construction.
 */
package talnolor

internal class ProviderIdPredicate(private val providerId: String) : (RegisteredDataProvider) -> Boolean {

    override fun invoke(provider: RegisteredDataProvider): Boolean {
        val providerId = providerId
        return provider.id == providerId
    }
}
