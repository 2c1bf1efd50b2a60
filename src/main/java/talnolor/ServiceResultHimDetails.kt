/*
 * A serializable service result of reference lists and technical messages. Every field has a
 * default, so keys missing from the input still decode.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_HimDetails")
class ServiceResultHimDetails(
    val common: CommonData? = null,
    val edgeRefL: List<Int> = emptyList(),
    val msgRefL: List<Int> = emptyList(),
    val regionRefL: List<Int> = emptyList(),
    val techMsgL: List<String> = emptyList(),
    var lastUpd: String? = null,
) : HciServiceResult() {
    init {
        // Runs on each construction, including deserialization, and passes lastUpd with a fixed
        // key to HciExtensions.createDefaultProperty.
        HciExtensions.createDefaultProperty(this::lastUpd, "DBNETZZUGRADAR.2")
    }
}
