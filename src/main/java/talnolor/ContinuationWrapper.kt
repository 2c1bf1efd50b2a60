/*
 * Coroutine continuation step that runs the resumed result through throwOnFailure and then hands
 * the same value back.
 */
package talnolor

import kotlin.coroutines.Continuation

class ContinuationWrapper(
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    override fun invokeSuspend(result: Any?): Any? {
        throwOnFailure(result)
        return result
    }
}
