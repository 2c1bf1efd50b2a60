/*
 * A callable that, when invoked, reads content, locals and parameter from state at that moment and
 * passes them with composer to ComposerImpl.insertContent.
 */
package talnolor

class ComposerUpdater(
    val composer: ComposerImpl,
    val state: JoinHelper
) : () -> Unit {

    override fun invoke() {
        val reference = state
        val content = reference.content
        val locals = reference.locals
        val parameter = reference.parameter
        ComposerImpl.insertContent(composer, content, locals, parameter)
    }
}
