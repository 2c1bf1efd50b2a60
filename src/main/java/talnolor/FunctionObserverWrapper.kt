/*
 * Adapts a plain function to a LiveData Observer by forwarding each value to it.
 */
package talnolor

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserverWrapper(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Two wrappers are equal when they hold equal functions, and hashCode follows the function, so
     * equals and hashCode agree.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode() = function.hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
