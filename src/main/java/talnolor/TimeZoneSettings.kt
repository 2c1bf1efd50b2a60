/*
 * Holds one shared default TimeZoneOptions, created when the object is first used.
 */
package talnolor

object TimeZoneSettings {

    @JvmField
    val defaults: TimeZoneOptions

    init {
        val accessor = PropertyAccessor(TimeZoneIdProperty.INSTANCE)
        val name = accessor.name
        defaults = TimeZoneOptions(0)
    }
}
