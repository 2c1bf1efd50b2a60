/*
 * Mutable property reference to the nullable String _calcDate of CtLocXHolder; get and set cast
 * the bound receiver, and set takes String or null.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class CalcDateProperty(owner: Any?) :
  MutablePropertyReference0Impl(
    owner,
    CtLocXHolder::class.java,
    "_calcDate",
    "get_calcDate()Ljava/lang/String;",
    0
  ) {

  override fun get(): String? {
    return (receiver as CtLocXHolder)._calcDate
  }

  override fun set(value: Any?) {
    (receiver as CtLocXHolder)._calcDate = value as String?
  }
}
