/*
 * A mutable property reference to _retDaySegL: get and set cast the bound receiver to RetDayState
 * and read or write its segment list directly.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class RetDaySegmentsProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, RetDayState::class.java, "_retDaySegL", "get_retDaySegL()Ljava/util/List;", 0
) {
    override fun get(): Any? = (receiver as RetDayState)._retDaySegL

    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as RetDayState)._retDaySegL = value as List<JourneySegment>?
    }
}
