/*
 * Shared shortcut mapper whose fallback is built from the Ctrl predicate.
 */
package talnolor

object KeyShortcuts {
    val Shortcuts = ShortcutKeyMapper(
        KeyEventMapper(
            CtrlPressedProperty,
        ),
    )
}
