/*
 * Looks up the key in the store; a missing entry yields null through DefaultNullValue.
 */
package talnolor

@Suppress("UNCHECKED_CAST")
fun <T> Store.getOrNull(key: StoreKey<T>): T? = (values[key] ?: DefaultNullValue()) as T?
