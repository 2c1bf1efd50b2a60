/*
 * An empty builder block for an AlternativeParsingFormatBuilderScope; applying it adds nothing.
 */
package talnolor

internal val NoOpAlternativeParsing: AlternativeParsingFormatBuilderScope.() -> Unit = {
}
