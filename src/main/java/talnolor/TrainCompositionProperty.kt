/*
 * Exposes an HciConnection's _aTrnCmpSX field as a mutable property reference; get and set cast
 * the receiver, and set also casts the value.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class TrainCompositionProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    HciConnection::class.java,
    "_aTrnCmpSX",
    "get_aTrnCmpSX()Lde/talnolor/hci/model/HCITrainComposition;",
    0
) {
    override fun get(): Any? =
        (receiver as HciConnection)._aTrnCmpSX

    override fun set(value: Any?) {
        (receiver as HciConnection)._aTrnCmpSX = value as HciTrainComposition?
    }
}
