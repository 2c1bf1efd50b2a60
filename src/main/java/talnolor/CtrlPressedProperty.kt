/*
 * Predicate telling whether Ctrl was held for a wrapped key event.
 */
package talnolor

object CtrlPressedProperty : (KeyEventWrapper) -> Boolean {
    override fun invoke(o: KeyEventWrapper): Boolean {
        return o.nativeKeyEvent.isCtrlPressed
    }
}
