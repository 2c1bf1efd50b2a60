/*
 * Serializable tariff booking record; every field has a default, so any of them may be missing
 * from input: nullable ones become null and flatFare becomes false. Being a data class, it
 * compares by value.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.model.TariffBookingObject")
data class TariffBookingObject(
        val fareProperties: FareProperties? = null,
        val farePrice: FarePrice? = null,
        val spatialValidity: SpatialValidity? = null,
        val temporalValidity: TemporalValidity? = null,
        val customerType: Int? = null,
        val flatFare: Boolean = false,
        val fareSupplier: String? = null,
        val level: Int? = null,
        val path: String? = null,
        val product: Int? = null
)
