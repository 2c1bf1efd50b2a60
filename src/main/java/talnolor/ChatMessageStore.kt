/*
 * A serializable service request carrying one chat message under a fixed serial name.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceRequest_ChatMessageStore")
class ChatMessageStore(
    val msg: HciChatMessage,
) : HciServiceRequest()
