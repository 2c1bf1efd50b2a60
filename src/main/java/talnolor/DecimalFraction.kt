/*
 * Stores a fixed-point decimal as an integer numerator plus a count of fractional digits.
 * Comparison and equality rescale both sides to the larger digit count, so 150 with two digits
 * equals 15 with one.
 */
package talnolor

import kotlin.math.abs
import kotlin.math.max

class DecimalFraction : Comparable<DecimalFraction> {
    val numerator: Int
    val digits: Int

    constructor(numerator: Int, exponent: Int) {
        this.numerator = numerator
        // A negative digit count throws IllegalArgumentException; zero is allowed and means a
        // whole number.
        require(!(exponent < 0)) { "Digits must be non-negative, but was $exponent" }
        this.digits = exponent
    }

    /**
     * Multiplies by the table entry for the digit gap when widening and divides when narrowing,
     * which truncates toward zero: if table[1] is 10, 125 with two digits gives 12 at one digit.
     */
    fun scaleTo(digits: Int): Int {
        var numerator = numerator
        if (digits != this.digits) {
            numerator = if (digits > this.digits) {
                numerator * PowersOfTen.table[digits - this.digits]
            } else {
                numerator / PowersOfTen.table[this.digits - digits]
            }
        }
        return numerator
    }

    override fun compareTo(other: DecimalFraction): Int {
        // Scaling both to the larger count only ever multiplies, so no fractional digits are
        // dropped before comparing.
        val digits = max(digits, other.digits)
        return (scaleTo(digits) compareTo other.scaleTo(digits))
    }

    override fun equals(other: Any?): Boolean {
        if (other is DecimalFraction) {
            val digits = max(digits, other.digits)
            return ((scaleTo(digits) compareTo other.scaleTo(digits)) == 0)
        }
        return false
    }

    override fun hashCode(): Int = throw UnsupportedOperationException("DecimalFraction is not supposed to be used as a hash key")

    override fun toString(): String {
        val multiplicator = PowersOfTen.table[digits]
        val whole = numerator / multiplicator
        // Integer division loses the sign when the value lies between -1 and 0: -5 with two digits
        // has whole part 0, so the minus is added here.
        val sign = if (numerator < 0 && whole == 0) "-" else ""
        return "$sign$whole." + gf8.K("1", (multiplicator + abs(numerator % multiplicator)).toString())
    }
}
