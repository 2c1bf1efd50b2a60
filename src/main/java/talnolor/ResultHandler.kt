/*
 * Hands the state's current value to the owner and ignores any error argument.
 */
package talnolor

class ResultHandler(
    val owner: ResultOwner,
    val state: ResultOwner.State
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        owner.handle(state.value)
    }
}
