/*
 * Serializable result of a LocDetails service call holding event locations, locations and
 * technical messages under short JSON keys; absent fields default to null or to empty lists.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_LocDetails")
class LocDetailsResult(
    val common: CommonData? = null,
    @SerialName("evtLocL")
    val eventLocations: List<HciEventLocation> = emptyList(),
    @SerialName("locL")
    val locations: List<HciLocation> = emptyList(),
    @SerialName("techMsgL")
    val techMessages: List<String> = emptyList(),
) : HciServiceResult()
