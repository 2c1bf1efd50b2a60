/*
 * A serializable station-board result whose properties map to shorter wire keys through
 * SerialName, for example jnyL to jnyList. Every field has a default, so an object with none of
 * them decodes to empty lists, null strings and a departure board type.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_StationBoard")
internal class HciServiceResultStationBoard(
    val common: CommonData? = null,
    @SerialName("globMsgL")
    val globMsgList: List<IndexedRef> = listOf(),
    @SerialName("jnyGrpL")
    val jnyGrpList: List<JourneyGroup> = listOf(),
    @SerialName("jnyL")
    val jnyList: List<JourneyRef> = listOf(),
    @SerialName("locRefL")
    val locRefIndexList: List<Int> = listOf(),
    @SerialName("techMsgL")
    val techMsgList: List<String> = listOf(),
    val fpB: String? = null,
    val fpE: String? = null,
    @SerialName("planrtTS")
    val planrtTs: String? = null,
    val sD: String? = null,
    val sT: String? = null,
    val type: StationBoardType = StationBoardType.DEP,
) : HciServiceResult()
