/*
 * A serializable key/value string pair, written with the short field names k and v.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("de.talnolor.hci.model.HCIPropertyPair")
@Serializable
class HCIPropertyPair(
    @SerialName("k") val key: String,
    @SerialName("v") val value: String,
)
