/*
 * Serializable result holding a preselection list, an optional reference location and technical
 * messages. Keys absent from the input take the empty or null defaults, and the class serial name
 * identifies this HciServiceResult subtype.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_GisSearch")
class HciServiceResult2(
    @JvmField
    val preselectionL: List<PreselectionItem> = emptyList(),
    @JvmField
    @SerialName("refLoc")
    val refLoc: HciLocation? = null,
    @JvmField
    val techMsgL: List<String> = emptyList()
) : HciServiceResult()
