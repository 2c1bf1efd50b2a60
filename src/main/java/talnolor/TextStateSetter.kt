/*
 * Stores each text it receives in a string state and prints it to standard output.
 */
package talnolor

import kotlin.jvm.internal.Lambda

class TextStateSetter(val state: ValueState<String>) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(text: String) {
        state.value = text
        println(text)
    }
}
