/*
 * Serializable reconstruction-context service result whose four lists map from short wire keys
 * ending in L and default to empty when absent.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_ReconstructionContextConverter")
class ReconstructionContext(
    @SerialName("baimL")
    val baim: List<Boolean> = emptyList(),
    @SerialName("ctxL")
    val ctx: List<String> = emptyList(),
    @SerialName("storageIdL")
    val storageIds: List<String> = emptyList(),
    @SerialName("techMsgL")
    val techMsgs: List<String> = emptyList(),
) : HciServiceResult()
