/*
 * Lets a Kotlin function type be passed where java.util.function.Function is expected.
 */
package talnolor

import java.util.function.Function

class JavaFunctionAdapter<T, R>(val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R {
        return this.function(t)
    }
}
