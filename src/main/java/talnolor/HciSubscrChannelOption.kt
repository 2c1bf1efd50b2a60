/*
 * Serializable pair of a subscription channel type and a string value under a fixed serial name.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCISubscrChannelOption")
class HciSubscrChannelOption(val type: HciSubscrChannelType, val value: String)
