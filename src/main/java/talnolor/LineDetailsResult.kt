/*
 * Serializable line-details service result carrying optional common data and line data, plus
 * technical messages read from the techMsgL key.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_LineDetails")
class LineDetailsResult(
    val common: CommonData? = null,
    val line: LineData? = null,
    @SerialName("techMsgL")
    val techMsgs: List<String> = emptyList(),
) : HciServiceResult()
