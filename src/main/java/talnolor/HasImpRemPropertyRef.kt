/*
 * Exposes the Boolean _hasImpRem field of an ImpRemHolder as a mutable property reference bound to
 * the given holder. set fails on a null or non-Boolean value.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class HasImpRemPropertyRef(holder: Any?) : MutablePropertyReference0Impl(
    holder, ImpRemHolder::class.java, "_hasImpRem", "get_hasImpRem()Z", 0
) {
    override fun get(): Any? = (receiver as ImpRemHolder)._hasImpRem

    override fun set(value: Any?) {
        (receiver as ImpRemHolder)._hasImpRem = value as Boolean
    }
}
