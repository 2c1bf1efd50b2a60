/*
 * Wraps a pair of lambdas as a two-way converter: forward runs with ConversionScope as receiver,
 * backward takes only non-null input.
 */
package talnolor

internal class BidirectionalConverter constructor(
    private val forward: ConversionScope.(Any?) -> Any?,
    private val backward: (Any) -> Any?
) : Converter<Any?, Any?> {
    override fun ConversionScope.convert(value: Any?): Any? {
        return forward.invoke(this, value)
    }

    fun convertBack(value: Any): Any? {
        return backward.invoke(value)
    }
}
