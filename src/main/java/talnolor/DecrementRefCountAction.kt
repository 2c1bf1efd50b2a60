/*
 * Lowers the holder's shared reference count by one on each call and returns true once the count
 * reaches zero; a count below zero fails the check with IllegalStateException.
 */
package talnolor

class DecrementRefCountAction(private val owner: AdapterRegistry.AdapterHolder<Any>) : () -> Boolean {
    override fun invoke(): Boolean {
        val refCount = owner.refCount
        refCount.intValue = refCount.intValue - 1
        // The count stays decremented even when this check throws.
        check(refCount.intValue >= 0) { "AdapterWithRefCount.decrementRefCount called too many times (refCount=${refCount.intValue})" }
        return refCount.intValue == 0
    }
}
