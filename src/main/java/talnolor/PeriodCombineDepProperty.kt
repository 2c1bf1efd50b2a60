/*
 * Mutable property reference to RequestOptions._periodCombineDep, bound to a receiver. Both get
 * and set cast the receiver to RequestOptions, so any other receiver throws ClassCastException.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class PeriodCombineDepProperty(receiver: Any?) :
        MutablePropertyReference0Impl(receiver, RequestOptions::class.java, "_periodCombineDep", "get_periodCombineDep()Z", 0) {

    override fun get(): Any? {
        return (receiver as RequestOptions)._periodCombineDep
    }

    /**
     * The value must be a Boolean or null; anything else makes the cast throw.
     */
    override operator fun set(value: Any?) {
        (receiver as RequestOptions)._periodCombineDep = value as Boolean?
    }

}
