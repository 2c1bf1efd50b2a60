/*
 * Composable lambda that either skips its group when the composer allows it, or renders the stored
 * content through ContentWrapper.wrap.
 */
package talnolor

/** Wraps a single composable content. */
class ContentWrapperLambda(
        val flags: Int,
        val content: Function2<Composer, Int, Unit>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Parses as (flags shr 9) and 14; for example, flags 1536 gives 3, and 3 and 14 is 2.
            ContentWrapper.wrap(content, composer, flags shr 9 and 14)
        }
    }
}
