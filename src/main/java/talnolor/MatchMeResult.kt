package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bei einem MatchMe-Request wird dieser Typ zurückgegeben.
 */
@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_MatchMe")
internal class MatchMeResult(val common: CommonData? = null, @SerialName("jnyL") val journeys: List<Journey> = listOf(), @SerialName("techMsgL") val techMessages: List<String> = listOf(), @SerialName("fpB") val fpBegin: String? = null, @SerialName("fpE") val fpEnd: String? = null, @SerialName("planrtTS") val planrtTimestamp: String? = null) : HciServiceResult()
