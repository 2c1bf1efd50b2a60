package talnolor

import kotlinx.coroutines.awaitCancellation

/**
 * Keeps the provider registered until cancelled, then removes it.
 */
internal suspend fun removeProvider(providerId: String) {
    try {
        // Keeps the provider registered until the coroutine is cancelled
        awaitCancellation()
    } finally {
        // Runs on cancellation too, removing every registered provider with this id.
        ContextualDataSpace.providers.removeIf(ProviderIdPredicate(providerId))
    }
}
