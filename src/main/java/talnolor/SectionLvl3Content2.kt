/*
 * Wraps composable section content and either runs it or skips to the group end.
 */
package talnolor

import androidx.compose.runtime.Composer

class SectionLvl3Content2 constructor(content: (SectionScope, Composer, Int) -> Unit) :
    (SectionScope, Composer, Int) -> Unit {
    val content: (SectionScope, Composer, Int) -> Unit = content

    override fun invoke(scope: SectionScope, composer: Composer, changed: Int) {
        var i = changed

        // If the caller gave no change bits for scope, they are filled from composer.changed:
        // 0b0100 if changed, 0b0010 if not.
        if ((i and 0b1110) == 0) {
            i = i or if (composer.changed(scope)) {
                0b0100
            } else {
                0b0010
            }
        }

        // Content is skipped only when the masked flags equal 0b10010 and the composer is
        // skipping.
        if ((i and 0b1011011) != 0b10010 || !composer.skipping) {
            content.invoke(scope, composer, i and 0b1110)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
