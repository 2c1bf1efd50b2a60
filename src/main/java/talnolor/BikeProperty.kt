/*
 * Exposes the _fahrrad field of a ConnectionOptions receiver as a mutable property reference,
 * reading and writing it as a nullable Boolean.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class BikeProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ConnectionOptions::class.java,
    "_fahrrad",
    "get_fahrrad()Ljava/lang/Boolean;",
    0,
) {
    override fun get(): Any? = (receiver as ConnectionOptions)._fahrrad

    override fun set(value: Any?) {
        (receiver as ConnectionOptions)._fahrrad = value as Boolean?
    }
}
