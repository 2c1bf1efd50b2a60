/*
 * Adapts a plain function into a change observer by forwarding each value to it.
 */
package de.talnolor.ui.planner.screen

import talnolor.ChangeObserver
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: (Any?) -> Unit) : ChangeObserver<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        // A non-adapter observer never equals this one.
        if (other !is ChangeObserver<*> || other !is FunctionAdapter) {
            return false
        }
        // Equality rests only on the wrapped function, and hashCode uses the same function, which
        // keeps the two consistent.
        return function == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
