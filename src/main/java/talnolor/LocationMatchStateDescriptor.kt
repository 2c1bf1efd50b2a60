/*
 * Builds, on each call, an enum serializer for LocationMatchState through LifecycleScopes, pairing
 * the enum values with five one-letter names and five null entries.
 */
package talnolor

internal object LocationMatchStateDescriptor : () -> Any {
    override operator fun invoke(): Any =
        LifecycleScopes.createAnnotatedEnumSerializer(
            "de.talnolor.hci.model.HCILocationMatchState",
            LocationMatchState.values(),
            arrayOf("F", "I", "L", "M", "U"),
            arrayOf(null, null, null, null, null),
        )
}
