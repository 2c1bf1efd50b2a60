/*
 * Serializable chat message with date, time, sender id and text. The receiver role defaults to U,
 * and the other optional fields default to null.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIChatMessage")
class HCIChatMessage(
    val date: String,
    val text: String,
    val time: String,
    val uId: String,
    val uPos: ViewSpec? = null,
    val jid: String? = null,
    val lid: String? = null,
    val rcvRole: ChatRole = ChatRole.U,
    val rcvUId: String? = null
)
