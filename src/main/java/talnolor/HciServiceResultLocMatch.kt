/*
 * A deserializable location-match result in which only the match is required, while common data
 * defaults to null and technical messages default to an empty list.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_LocMatch")
internal class HciServiceResultLocMatch(
    val match: LocMatch,
    val common: CommonData? = null,
    @SerialName("techMsgL")
    val techMsgList: List<String> = listOf(),
) : HciServiceResult()
