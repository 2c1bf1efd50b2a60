/*
 * Builds the serialization descriptor for the GeoFeatureType enum. It pairs the enum's values by
 * position with five serial names, and no entry has annotations.
 */
package talnolor

object GeoFeatureTypeDescriptor : () -> Any? {
    override fun invoke(): Any? = EnumSerializers.enumDescriptor(
        "de.talnolor.hci.model.HCIGeoFeatureType",
        GeoFeatureType.values(),
        arrayOf("BICYCLE_PATH", "PARKING_ZONE", "SERVICE_AREA", "STATION_AREA", "TRAFFIC"),
        arrayOf<Array<Annotation>?>(null, null, null, null, null)
    )
}
