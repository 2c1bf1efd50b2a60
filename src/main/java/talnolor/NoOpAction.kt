/*
 * Do-nothing callback whose shared instance serves as a default action.
 */
package talnolor

class NoOpAction : () -> Unit {
    override fun invoke() = Unit

    companion object {
        val instance = NoOpAction()
    }
}
