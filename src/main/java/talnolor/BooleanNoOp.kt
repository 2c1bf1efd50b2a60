/*
 * Boolean callback that ignores its argument and does nothing.
 */
package talnolor

object BooleanNoOp : Function1<Boolean, Unit> {
  override fun invoke(p1: Boolean) {}
}
