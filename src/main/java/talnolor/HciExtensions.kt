package talnolor

import android.content.res.TypedArray

import java.io.Serializable

import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Helpers for properties that depend on the active HCI extension. */
object HciExtensions {

    /** Name of the active HCI extension. */
    var extensionName: String? = null

    /**
     * Throw an [IllegalArgumentException] if this config attr value is not defined.
     */
    fun TypedArray.requireAttribute(index: Int) {
        // Throws IllegalArgumentException when index has no value. Otherwise returns nothing.
        require(hasValue(index)) { "Attribute not defined in set." }
    }

    /**
     * Property which is set to [initialValue] by default, bound to the given [extensions].
     */
    fun createExtensionProperty(
        initialValue: Serializable?,
        backingProperty: MutablePropertyReference0Impl,
        vararg extensions: String,
    ) = HciExtensionProperty(
        backingProperty,
        initialValue,
        HciExtensions.extensionName,
        extensions,
        InitialValueConverter.INSTANCE
    )

    /**
     * Property which is initialized with `null`, bound to the given [extensions].
     */
    fun createDefaultProperty(backingProperty: MutablePropertyReference0Impl, vararg extensions: String) =
        HciExtensionProperty(
            backingProperty,
            null,
            HciExtensions.extensionName,
            extensions,
            NullValueConverter.INSTANCE
        )

    /**
     * Validates this property by setting it to `null` if the active extension is not among [extensions],
     * otherwise tries to convert the property value to ensure the property has the expected type.
     */
    fun validateExtensionProperty(
        backingProperty: MutablePropertyReference0Impl,
        vararg extensions: String,
    ) {
        // Read once, so the membership check and the error message use the same extension.
        val extension = extensionName
        val convertValue = ValueConverter.INSTANCE
        if (JoinHelper.contains(extensions, extension)) {
            try {
                // The converted result is discarded. Only whether the conversion throws matters.
                convertValue(backingProperty.get())
            } catch (ex: Exception) {
                // Rethrown as IllegalArgumentException naming the value, the property and the
                // extension. The original exception is not chained.
                val value = backingProperty.get()
                val name = backingProperty.name
                throw IllegalArgumentException("Illegal value $value for $name when HCI extension $extension is active")
            }
        } else {
            // Clears the property whenever the active extension is not among extensions.
            backingProperty.set(null)
        }
    }
}
