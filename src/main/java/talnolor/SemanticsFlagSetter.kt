/*
 * Callback that sets a boolean semantics key to true on the scope it receives.
 */
package talnolor

object SemanticsFlagSetter : (SemanticsScope) -> Unit {
    override fun invoke(scope: SemanticsScope) {
        SemanticsKeys.flag.setValue(scope, SemanticsDelegates.properties[5], true)
    }
}
