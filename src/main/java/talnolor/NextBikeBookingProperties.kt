/*
 * Declares serializable bike booking properties holding an optional contact that defaults to null.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.spf.service.NextBikeBookingProperties")
data class NextBikeBookingProperties(val contact: BikeContact? = null) : BookingProperties()
