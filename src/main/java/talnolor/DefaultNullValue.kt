/*
 * A no-argument function object that always returns null.
 */
package talnolor

object DefaultNullValue : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
