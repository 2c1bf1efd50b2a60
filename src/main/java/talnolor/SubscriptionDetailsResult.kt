/*
 * Serializable subscription-details reply; result must be present in the input, while details and
 * messages may be missing.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_SubscrDetails")
public class SubscriptionDetailsResult(
    val result: SubscrResult,
    val details: SubscrDetails? = null,
    val techMsgL: List<String> = emptyList()
) :  HciServiceResult()
