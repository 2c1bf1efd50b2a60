/*
 * Supplies one value for exactly one key, read from a ValueState that starts out holding null.
 */
package talnolor

class ContextValueHolder(val key: Key<*>) : LocalValueMap() {
    val valueState: ValueState = StateFactory.create(null)

    override fun matches(key: Key<*>): Boolean = key === this.key

    override fun provide(key: ContextRequest): Any? {
        // check throws IllegalStateException for any request that is not the held key itself.
        check(key === this.key)
        return valueState.value
    }
}
