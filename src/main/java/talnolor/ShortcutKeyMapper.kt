/*
 * Turns key events into command codes according to the held modifiers, which are checked in a
 * fixed order. When no shortcut matches, the event goes to the fallback mapper.
 */
package talnolor

import android.view.KeyEvent

class ShortcutKeyMapper(
        fallback: KeyEventMapper,
) : KeyCommandMapper {
    /**
     * The constructor requires a KeyEventMapper but stores it as the wider KeyCommandMapper.
     */
    val fallback: KeyCommandMapper = fallback

    override fun map(event: KeyEvent): Int {
        // Order matters, and only the first matching modifier branch is tried. Ctrl+Shift+Left
        // gives 35, not 4. Shift+Alt+Backspace lands in the Shift branch, gets 0 and goes to the
        // fallback instead of returning 24.
        val command = when {
            event.isShiftPressed && event.isCtrlPressed -> {
                when(KeyEvents.key(event)) {
                    KeyCodes.DirectionLeft -> 35
                    KeyCodes.DirectionRight -> 36
                    KeyCodes.DirectionUp -> 38
                    KeyCodes.DirectionDown -> 37
                    else -> 0
                }
            }
            event.isCtrlPressed -> {
                when(KeyEvents.key(event)) {
                    KeyCodes.DirectionLeft -> 4
                    KeyCodes.DirectionRight -> 3
                    KeyCodes.DirectionUp -> 6
                    KeyCodes.DirectionDown -> 5
                    KeyCodes.H -> 20
                    KeyCodes.Delete -> 23
                    KeyCodes.Backspace -> 22
                    KeyCodes.Backslash -> 43
                    else -> 0
                }
            }
            event.isShiftPressed -> {
                when(KeyEvents.key(event)) {
                    KeyCodes.MoveHome -> 41
                    KeyCodes.MoveEnd -> 42
                    else -> 0
                }
            }
            event.isAltPressed -> {
                when(KeyEvents.key(event)) {
                    KeyCodes.Backspace -> 24
                    KeyCodes.Delete -> 25
                    else -> 0
                }
            }
            else -> 0
        }
        // 0 means no shortcut matched, so the wrapped mapper decides
        return if (command == 0) fallback.map(event) else command
    }
}
