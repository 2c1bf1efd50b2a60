/*
 * Builds, on each call, a GisFilterType serializer with a fixed serial name, five entry names and
 * five null entry annotations.
 */
package talnolor

/** Creates the enum serializer for [GisFilterType]. */
object GisFilterTypeValuesFactory : Function0<GeneratedEnumSerializer<GisFilterType>> {

    override fun invoke(): GeneratedEnumSerializer<GisFilterType> {
        return LifecycleScopes.createEnumSerializer(
            serialName = "de.talnolor.hci.model.HCIGisFilterType",
            values = GisFilterType.values(),
            names = arrayOf("M", "P", "PRM_NONE", "PRM_PRESELECT", "U"),
            entryAnnotations = arrayOfNulls(size = 5)
        )
    }
}
