/*
 * Writes the source's current boolean into target on every invocation.
 */
package talnolor

class LiveDataBooleanUpdater(
    private val target: mz5<Boolean>
) : (BooleanSource) -> Unit {

    override fun invoke(source: BooleanSource) {
        target.setValue(source.value())
    }
}
