/*
 * Exposes the _sotCtxt field of a RetDayState receiver as a mutable property reference, casting
 * the receiver on each get and set.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class SotContextProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    RetDayState::class.java,
    "_sotCtxt",
    "get_sotCtxt()Lde/talnolor/hci/model/HCISOTContext;",
    0
) {
    override fun get(): Any? {
        return (receiver as RetDayState)._sotCtxt
    }

    override fun set(v: Any?) {
        (receiver as RetDayState)._sotCtxt = v as HCISOTContext?
    }
}
