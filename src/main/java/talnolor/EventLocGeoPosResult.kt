/*
 * Serializable HciServiceResult subtype with a fixed serial name. Its common data, LocationInfo
 * list and string list default to null or empty.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_EventLocGeoPos")
internal class EventLocGeoPosResult(
    val common: CommonData? = null,
    val evtLocL: List<LocationInfo> = emptyList(),
    val techMsgL: List<String> = emptyList()
) : HciServiceResult()
