/*
 * Accepts exactly the characters U+0000 through U+00FF, the Latin-1 range.
 */
package talnolor

object Latin1CharFilter : (Char) -> Boolean {
    override fun invoke(c: Char): Boolean = c >= '\u0000' && c < '\u0100'
}
