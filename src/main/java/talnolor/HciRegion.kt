/*
 * Serializable region made of a category stored under the key "cat", an external id and a name.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class HciRegion(
    @SerialName("cat")
    @JvmField val category: HciCategory,
    @JvmField val extId: Int,
    @JvmField val name: String
)
