/*
 * Property reference for ConfigGroupModel's _cfgGrpL list that reads and writes that field on the
 * receiver given at construction; any receiver of another type fails the cast on access.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

class ConfigGroupListProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, ConfigGroupModel::class.java, "_cfgGrpL", "get_cfgGrpL()Ljava/util/List;", 0
) {
    override fun get(): Any? {
        return (receiver as ConfigGroupModel)._cfgGrpL
    }

    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as ConfigGroupModel)._cfgGrpL = value as List<Nothing>?
    }
}
