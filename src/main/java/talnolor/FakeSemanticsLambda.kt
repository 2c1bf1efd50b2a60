package talnolor

/**
 * Applies the state's value to the fake semantics node.
 */
class FakeSemanticsLambda(val state: SemanticsState) : (SemanticsTarget) -> Unit {
    /**
     * Reads state.value on each call, so the node gets the current value.
     */
    override fun invoke(receiver: SemanticsTarget) {
        SemanticsSetters.applyValue(receiver, state.value)
    }
}
