/*
 * Serializable line-search result with optional common data and lists of line groups, lines and
 * messages, each empty when absent from the input.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_LineSearch")
internal class LineSearchResult(
    val common: CommonData? = null,
    val lineGrpL: List<LineGroup> = emptyList(),
    val lineL: List<Line> = emptyList(),
    val techMsgL: List<String> = emptyList(),
) : HciServiceResult()
