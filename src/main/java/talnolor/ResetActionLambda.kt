/*
 * Function object that calls reset() on the held state each time it is invoked.
 */
package talnolor

class ResetActionLambda(private val viewModel: ResettableState<*>) : () -> Unit {
    override fun invoke() {
        viewModel.reset()
    }
}
