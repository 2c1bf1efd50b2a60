/*
 * Mutable property reference to CMZEOwner._cMZE; set accepts any Number and stores it converted
 * with toInt, so 2.9 becomes 2.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class CMZEProperty(owner: Any?) :
  MutablePropertyReference0Impl(
    owner,
    CMZEOwner::class.java,
    "_cMZE",
    "get_cMZE()I",
    0
  ) {

  override fun get(): Int {
    return (receiver as CMZEOwner)._cMZE
  }

  override fun set(value: Any?) {
    (receiver as CMZEOwner)._cMZE = (value as Number).toInt()
  }
}
