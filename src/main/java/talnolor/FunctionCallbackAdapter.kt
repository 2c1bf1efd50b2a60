/*
 * Wraps a one-argument function as a LiveData Observer that forwards each value to it. Equality
 * and hash follow the wrapped function, so two adapters around the same function count as the same
 * observer.
 */
package talnolor

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionCallbackAdapter(private val function: Function1<Any?, Unit>
): Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(value: Any?) { function.invoke(value) }
}
