/*
 * Serializable pair of a language and its translated text.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCITranslation")
class HCITranslation(val lang: String, val text: String)
