/*
 * Bound property reference that reads and writes the _rmvDistributionChannel field of an RmvConfig
 * receiver; get and set cast the receiver, and set also casts the value to String?.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class RmvDistributionChannelProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    RmvConfig::class.java,
    "_rmvDistributionChannel",
    "get_rmvDistributionChannel()Ljava/lang/String;",
    0
) {
    override fun get(): Any? {
        return (receiver as RmvConfig)._rmvDistributionChannel
    }

    override fun set(value: Any?) {
        (receiver as RmvConfig)._rmvDistributionChannel = value as String?
    }
}
