/*
 * Serializable service result carrying common data, edge reference indices, a geographic rectangle
 * and technical messages. The init block registers common, edgeRefL and rect with the same four
 * keys.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_StructGraph")
public class ServiceResultStructGraph : HciServiceResult() {

    @SerialName(value = "common")
    public var common: CommonData? = null

    @SerialName(value = "edgeRefL")
    public var edgeRefL: List<Int> = emptyList()

    public var rect: HCIGeoRect? = null

    /**
     * A read-only val, so it stays the empty default unless deserialization sets it.
     */
    @SerialName(value = "techMsgL")
    public val techMsgL: List<String> = emptyList()

    init {
        ::common.createDefaultProperty("SMARTVMS.1", "SMARTVMS.2", "SMARTVMS.3", "SMARTVMS.4")
        emptyList<Int>().validateExtensionProperty(::edgeRefL, "SMARTVMS.1", "SMARTVMS.2", "SMARTVMS.3", "SMARTVMS.4")
        ::rect.createDefaultProperty("SMARTVMS.1", "SMARTVMS.2", "SMARTVMS.3", "SMARTVMS.4")
    }
}
