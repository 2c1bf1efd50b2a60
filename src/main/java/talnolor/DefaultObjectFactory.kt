/*
 * Each invocation returns a new DefaultObject(0).
 */
package talnolor

object DefaultObjectFactory : Function0<Any> {
    override fun invoke() = DefaultObject(0)
}
