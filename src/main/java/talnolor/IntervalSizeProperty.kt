/*
 * Mutable property reference bound to owner that gets and sets IntervalSizeHolder._intervalSize.
 * Each call casts the receiver to IntervalSizeHolder, and set also casts the value to Int?.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class IntervalSizeProperty(
    owner: Any?
) : MutablePropertyReference0Impl(
    owner,
    IntervalSizeHolder::class.java,
    "_intervalSize",
    "get_intervalSize()Ljava/lang/Integer;",
    0
) {
    override fun get(): Any? {
        return (receiver as IntervalSizeHolder)._intervalSize
    }

    override fun set(value: Any?) {
        (receiver as IntervalSizeHolder)._intervalSize = value as Int?
    }
}
