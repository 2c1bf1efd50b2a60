/*
 * Lazily computed value that runs its initializer on the first read, caches the result and then
 * drops the initializer.
 */
package talnolor

import java.io.Serializable

class LazyValue<T>(initializer: () -> T) : LazyAccess<T>, Serializable {

    @JvmField
    var initializer: (() -> T)? = initializer

    @JvmField
    var _value: Any? = UninitializedValue.INSTANCE

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            // A sentinel marks the unset state, so a null result still counts as initialized and
            // is not computed again.
            if (this._value === UninitializedValue.INSTANCE) {
                val initializer = this.initializer
                this._value = initializer!!()
                // Clearing the initializer releases whatever it captured once the value exists.
                this.initializer = null
            }
            return this._value as T
        }

    override fun isInitialized(): Boolean {
        return this._value !== UninitializedValue.INSTANCE
    }

    override fun toString(): String {
        return if (this.isInitialized()) this.value.toString() else "Lazy value not initialized yet."
    }

}
