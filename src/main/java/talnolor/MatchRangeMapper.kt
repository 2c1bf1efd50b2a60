package talnolor

class MatchRangeMapper(val input: CharSequence) :
    (IntRange) -> String {
    /**
     * An IntRange is end-inclusive here: 0..2 of "talnolor" gives "haf".
     */
    override fun invoke(it: IntRange): String = input.substring(it)
}
