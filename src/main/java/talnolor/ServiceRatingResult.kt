/*
 * Serializable rating-search reply; SerialName fixes the name that identifies this type, and
 * absent lists decode as empty.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_RatingSearch")
public class ServiceRatingResult(
    val common: CommonData? = null,
    val ratingL: List<RatingItem> = emptyList(),
    val techMsgL: List<String> = emptyList(),
    val userL: List<UserItem> = emptyList()
) : HciServiceResult()
