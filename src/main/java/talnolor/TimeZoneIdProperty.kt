/*
 * Property reference for TimeZoneOptions.timeZoneId. Get and set cast the receiver to
 * TimeZoneOptions, and set also casts the value to String, so other types throw
 * ClassCastException. One shared instance is exposed as INSTANCE.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference1Impl

class TimeZoneIdProperty : MutablePropertyReference1Impl(TimeZoneOptions::class.java, "timeZoneId", "getTimeZoneId()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as TimeZoneOptions).timeZoneId

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeZoneOptions).timeZoneId = value as String
    }

    companion object {
        @JvmField
        val INSTANCE = TimeZoneIdProperty()
    }
}
