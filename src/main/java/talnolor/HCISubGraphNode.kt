/*
 * A serializable model with a subgraph number and view cells; the JSON key for the number is
 * subGraphX.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCISubGraphNode")
class HCISubGraphNode(
    @SerialName("subGraphX")
    val subGraph: Int,
    val viewNodes: List<ViewCell>
)
