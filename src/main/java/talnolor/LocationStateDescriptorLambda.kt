/*
 * On demand, builds an enum serializer for LocationFlag values, passing the names "F" and "M" and
 * no annotations.
 */
package talnolor

import kotlin.jvm.internal.Lambda

object LocationStateDescriptorLambda : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return LifecycleScopes.createEnumSerializer("de.talnolor.hci.model.HCILocationState", LocationFlag.values(), arrayOf("F", "M"), arrayOf<Array<Annotation>?>(null, null))
    }
}
