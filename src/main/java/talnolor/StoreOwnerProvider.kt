/*
 * Wraps an owner producer and calls it again on each invocation, returning the owner it yields.
 */
package talnolor

import androidx.lifecycle.ViewModelStoreOwner

internal class StoreOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
