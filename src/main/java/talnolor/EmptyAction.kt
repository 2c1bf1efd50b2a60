/*
 * A shared no-argument action that does nothing when invoked.
 */
package talnolor

internal object EmptyAction: () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
