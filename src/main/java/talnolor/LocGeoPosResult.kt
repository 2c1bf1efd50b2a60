/*
 * Serializable result holding optional common data, a location list and technical messages. Keys
 * absent from the input fall back to the null or empty defaults, and the class serial name marks
 * this HciServiceResult subtype.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_LocGeoPos")
class LocGeoPosResult(
    @JvmField
    val common: CommonData? = null,
    @JvmField
    @SerialName("locL")
    val locL: List<HciLocation> = emptyList(),
    @JvmField
    val techMsgL: List<String> = emptyList(),
) : HciServiceResult()
