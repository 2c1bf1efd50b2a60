/*
 * Bundles a tariff filter config and its state with a validity flag.
 */
package talnolor

internal data class TariffFilterInfo(
    val config: TariffFilterConfig,
    val tariffFilterState: TariffFilterState,
    val hasValidFilter: Boolean
)
