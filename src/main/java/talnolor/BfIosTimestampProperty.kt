/*
 * A mutable property reference bound to a BfIostsModel receiver that reads and writes its _bfIOSTS
 * field; set casts the value to Number and stores its Int conversion.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class BfIosTimestampProperty(receiver: Any) :
    MutablePropertyReference0Impl(receiver, BfIostsModel::class.java, "_bfIOSTS", "get_bfIOSTS()I", 0) {
    override fun get(): Any? {
        return (receiver as BfIostsModel)._bfIOSTS
    }

    override fun set(value: Any?) {
        (receiver as BfIostsModel)._bfIOSTS = (value as Number).toInt()
    }
}
