/*
 * Compares longs that carry a float in their high 32 bits.
 */
package talnolor

import kotlin.math.sign

internal inline fun comparePacked(packedValue: Long, packedOther: Long): Int {
    val valueHasLowWord = packedValue.hasLowWord()
    // A nonzero low word sorts first: the result is -1 when only packedValue has one.
    if (valueHasLowWord != packedOther.hasLowWord()) {
        return if (valueHasLowWord) -1 else 1
    }
    val value = Float.fromBits((packedValue shr 32).toInt())
    val other = Float.fromBits((packedOther shr 32).toInt())
    return sign(value - other).toInt()
}

internal inline fun Long.hasLowWord(): Boolean = this.toInt() != 0
