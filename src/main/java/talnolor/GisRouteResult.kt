/*
 * Serializable result of a GisRoute service call; the short JSON keys map to readable properties,
 * and missing fields default to null or to empty lists.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_GisRoute")
class GisRouteResult(
    val common: CommonData? = null,
    @SerialName("conL")
    val connections: List<HciConnection> = emptyList(),
    @SerialName("techMsgL")
    val techMessages: List<String> = emptyList(),
) : HciServiceResult()
