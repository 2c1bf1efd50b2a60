/*
 * Property reference for JourneyIdModel's _jid string that reads and writes that field on the
 * receiver, cast to JourneyIdModel.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class JidProperty(receiver: Any?) :
    MutablePropertyReference0Impl(
        receiver, JourneyIdModel::class.java, "_jid", "get_jid()Ljava/lang/String;", 0
    ) {
    override fun get(): Any? {
        return (receiver as JourneyIdModel)._jid
    }

    override fun set(value: Any?) {
        (receiver as JourneyIdModel)._jid = value as String?
    }
}
