/*
 * Wraps a Dismissable as a plain callback that dismisses it when invoked.
 */
package talnolor

class ActionRunner(val action: Dismissable) : () -> Unit {
    override operator fun invoke() {
        action.dismiss()
    }
}
