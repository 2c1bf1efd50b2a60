/*
 * Serializable service result holding common data, matched graph elements and technical messages,
 * each defaulting to null or empty.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_GraphGeoPos")
class ServiceResultGraphGeoPos(
    val common: CommonData? = null,
    val graphMatchL: List<GraphElement> = listOf(),
    val techMsgL: List<String> = listOf(),
) : HciServiceResult()
