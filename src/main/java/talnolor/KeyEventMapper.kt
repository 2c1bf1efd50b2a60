/*
 * Turns an Android key event into an integer command code, with 0 when no command applies. When
 * the predicate matches, only the command-key table is used, after a shift check, so navigation
 * keys give 0. Without a match, ctrl blocks every key, shift selects the shifted navigation table,
 * and otherwise the plain table is used.
 */
package talnolor

import android.view.KeyEvent

class KeyEventMapper(private val predicate: (ComposeKeyEvent) -> Boolean) : KeyMapper {
    override fun map(event: KeyEvent): Int {
        val key = ComposeKeyEvent(event).key
        // Under the predicate with shift held, Z gives 47, the same as Y, instead of 46. Any other
        // shifted key returns 0 here, so for example shift+C gives 0 rather than 17.
        if (predicate(ComposeKeyEvent(event))) {
            if (event.isShiftPressed) {
                return when {
                    key == MappedKeys.Z -> 47
                    else -> 0
                }
            }
        }

        // Reached only with shift up, because every shifted predicate match has already returned.
        if (predicate(ComposeKeyEvent(event))) {
            return when {
                key == MappedKeys.C || key == MappedKeys.Insert -> 17
                key == MappedKeys.V -> 18
                key == MappedKeys.X -> 19
                key == MappedKeys.A -> 26
                key == MappedKeys.Y -> 47
                key == MappedKeys.Z -> 46
                else -> 0
            }
        }

        // Ctrl without a predicate match gives 0 before the shift and plain tables are tried.
        if (event.isCtrlPressed) return 0

        if (event.isShiftPressed) {
            return when {
                key == MappedKeys.DirectionLeft -> 27
                key == MappedKeys.DirectionRight -> 28
                key == MappedKeys.DirectionUp -> 29
                key == MappedKeys.DirectionDown -> 30
                key == MappedKeys.PageUp -> 31
                key == MappedKeys.PageDown -> 32
                key == MappedKeys.MoveHome -> 39
                key == MappedKeys.MoveEnd -> 40
                // Shift+Insert gives 18, the same code as V under the predicate and the plain
                // Paste key.
                key == MappedKeys.Insert -> 18
                else -> 0
            }
        }

        return when {
            key == MappedKeys.DirectionLeft -> 1
            key == MappedKeys.DirectionRight -> 2
            key == MappedKeys.DirectionUp -> 11
            key == MappedKeys.DirectionDown -> 12
            key == MappedKeys.PageUp -> 13
            key == MappedKeys.PageDown -> 14
            key == MappedKeys.MoveHome -> 7
            key == MappedKeys.MoveEnd -> 8
            key == MappedKeys.Enter -> 44
            key == MappedKeys.Backspace -> 20
            key == MappedKeys.Delete -> 21
            key == MappedKeys.Paste -> 18
            key == MappedKeys.Cut -> 19
            key == MappedKeys.Copy -> 17
            key == MappedKeys.Tab -> 45
            else -> 0
        }
    }
}
