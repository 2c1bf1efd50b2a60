/*
 * Exposes the _load field of an EcoLoadHolder as a mutable property reference bound to the given
 * holder.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class EcoLoadPropertyRef(holder: Any?) : MutablePropertyReference0Impl(
    holder, EcoLoadHolder::class.java, "_load", "get_load()Lde/talnolor/hci/model/HCIEcoLoad;", 0
) {
    override fun get(): Any? = (receiver as EcoLoadHolder)._load

    /**
     * The cast throws when the value is neither null nor an HCIEcoLoad.
     */
    override fun set(value: Any?) {
        (receiver as EcoLoadHolder)._load = value as HCIEcoLoad?
    }
}
