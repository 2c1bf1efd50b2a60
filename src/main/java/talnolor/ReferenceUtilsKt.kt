/*
 * Returns a descriptor's reference, unwrapping nested WrappedDescriptor layers; any other
 * descriptor gives null.
 */
package talnolor

fun TypeDescriptor.unwrapReference(): Reference<*>? = when (this) {
    is ReferenceDescriptor -> reference
    is WrappedDescriptor -> inner.unwrapReference()
    else -> null
}
