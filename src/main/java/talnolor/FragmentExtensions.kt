/*
 * Dismisses a panel fragment's panel, but only while it is shown.
 */
package talnolor

fun PanelFragment.dismissCurrentPanel() {
    if (getPanelState().isShown) {
        PanelControllers.of(this, 1).dismiss()
    }
}
