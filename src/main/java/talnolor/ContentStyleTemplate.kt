/*
 * Serializable content style template holding a template string and a marker config list that is
 * empty when absent.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIContentStyleTemplate")
internal class ContentStyleTemplate(
    @SerialName("tpl")
    val template : String,
    @SerialName("mapMrkCfgL")
    val mapMarkerConfig: List<MapMarkerConfig> = emptyList()
)
