/*
 * Supplies a serializer for HCIRequestParameterGroupType. It is built from the enum's values, the
 * names "BAIM" and "HIDDEN", and no annotations for either entry.
 */
package talnolor

object RequestParameterGroupTypeDescriptor : Function0<Any> {
    override fun invoke(): Any {
        return EnumSerializers.createAnnotatedEnumSerializer("de.talnolor.hci.model.HCIRequestParameterGroupType", HCIRequestParameterGroupType.values(),
                arrayOf("BAIM", "HIDDEN"), arrayOf<Array<Annotation>?>(null, null))
    }
}
