/*
 * Serializable model under serial name de.talnolor.hci.model.HCIPolylineGroup; both lists default
 * to empty when absent.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIPolylineGroup")
class PolylineGroup(
	val polyXL: List<Int> = emptyList(),
	val viewAlternatives: List<ViewAlternative> = emptyList()
) {}
