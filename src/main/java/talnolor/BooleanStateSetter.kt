/*
 * Boolean callback that writes each value it receives into state.
 */
package talnolor

class BooleanStateSetter(private val state: mz5<Boolean>) : Function1<Boolean, Unit> {
  override fun invoke(value: Boolean) {
    state.setValue(value)
  }
}
