/*
 * Serializable LocWalkSearch service result: missing common data decodes as null, and missing
 * lists decode as empty lists.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_LocWalkSearch")
class HciLocWalkSearchResult(
    val common: CommonData? = null,
    val locWalkL: List<HciLocWalk> = emptyList(),
    val techMsgL: List<String> = emptyList()
) : HciServiceResult()
