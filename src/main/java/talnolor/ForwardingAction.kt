/*
 * Passes every ActionEvent it receives straight to the owning ActionSink's accept.
 */
package talnolor

class ForwardingAction(private val owner: ActionSink) : (ActionEvent) -> Unit {
    override fun invoke(event: ActionEvent) {
        owner.accept(event)
    }
}
