/*
 * When invoked, supplies a new enum serializer for PreselectionStrategy built from its values, two
 * serial names and two null entries.
 */
package talnolor

import kotlinx.serialization.KSerializer

object PreselectionStrategyValues : () -> KSerializer<PreselectionStrategy> {
    override fun invoke(): KSerializer<PreselectionStrategy> = ModelUtils.createEnumSerializer(
        "de.talnolor.hci.model.HCILocPreselectionStrategy",
        PreselectionStrategy.values(),
        arrayOf(
            "1_N_SELECTION",
            "N_1_SELECTION",
        ),
        arrayOfNulls(2)
    )
}
