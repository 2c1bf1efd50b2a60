/*
 * Configures a format builder with its defaults and then zero left and top offsets.
 */
package talnolor

object ZeroOffsetConfigurer : (FormatBuilder) -> Unit {
    override fun invoke(configurer: FormatBuilder) {
        configurer.apply {
            // Defaults run first, so the offsets set after them take precedence.
            FormatBuilder.applyDefaults(this)
            leftOffset(Spacing.ZERO)
            topOffset(Spacing.ZERO)
        }
    }
}
