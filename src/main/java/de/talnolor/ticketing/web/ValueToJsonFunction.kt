/*
 * Adapts TicketWebUtils.toJsonString to a function type, for joinToString in callJs.
 */
package de.talnolor.ticketing.web

object ValueToJsonFunction : (Any?) -> String {
    override fun invoke(value: Any?): String = TicketWebUtils.toJsonString(value)
}
