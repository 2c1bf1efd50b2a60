/*
 * Mutable property reference to StationBoardRequest._realtime; get reads the flag from the
 * receiver and set requires a non-null Boolean value.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class RealtimeProperty(owner: Any?) :
  MutablePropertyReference0Impl(
    owner,
    StationBoardRequest::class.java,
    "_realtime",
    "get_realtime()Z",
    0
  ) {

  override fun get(): Boolean {
    return (receiver as StationBoardRequest)._realtime
  }

  override fun set(value: Any?) {
    (receiver as StationBoardRequest)._realtime = value as Boolean
  }
}
