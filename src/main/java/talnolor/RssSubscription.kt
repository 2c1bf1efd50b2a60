/*
 * Serializable RSS subscription record whose serial name ties it to an external model type;
 * serviceDays and data default to null.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCISubscrRSS")
class RssSubscription(
    val rssAddress: String,
    val serviceDays: ServiceDays? = null,
    val data: String? = null
)
