package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Realtime Attribute of the HCI
 */
@Serializable
@SerialName("de.talnolor.hci.model.HCISubscrRTAttribute")
class HCISubscrRTAttribute(
    val code: String,
    val isActivated: Boolean,
    val isDeactivated: Boolean,
    @SerialName("name") val displayName: String? = null,
)
