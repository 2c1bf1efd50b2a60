/*
 * Bound mutable property reference to _notifyArrival on a NotificationSettings receiver. get and
 * set cast the receiver, and set also casts the value, so a different receiver type or a
 * non-Boolean value throws.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Bound property reference to [NotificationSettings._notifyArrival]. */
class NotifyArrivalProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, NotificationSettings::class.java, "_notifyArrival", "get_notifyArrival()Z", 0
) {
    override fun get(): Any? = (receiver as NotificationSettings)._notifyArrival

    override fun set(value: Any?) {
        (receiver as NotificationSettings)._notifyArrival = value as Boolean
    }
}
