/*
 * Clamps numbers and comparable values into ranges through static extension functions, and builds
 * hj4 and fj4 values for until and stepping. Every coerceIn first rejects an empty or inverted
 * range with IllegalArgumentException. It then returns the lower bound if the value lies below it,
 * the upper bound if the value lies above it, and the value itself otherwise. The hj4 overload
 * hands off to the o60 overload when the range is also an o60.
 */
package talnolor

open class CoerceRangesKt : RangeUtilsBase() {

    companion object {
        @JvmStatic
        public fun Double.coerceIn(minimumValue: Double, maximumValue: Double): Double {
            // Example: 5.0 clamped to 0.0..3.0 gives 3.0. A NaN receiver fails both comparisons
            // and comes back unchanged. A NaN bound passes this empty check, since any comparison
            // with NaN is false.
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            return when {
                this < minimumValue -> minimumValue
                this > maximumValue -> maximumValue
                else -> this
            }
        }

        @JvmStatic
        public fun Float.coerceIn(minimumValue: Float, maximumValue: Float): Float {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            return when {
                this < minimumValue -> minimumValue
                this > maximumValue -> maximumValue
                else -> this
            }
        }

        @JvmStatic
        public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            return when {
                this < minimumValue -> minimumValue
                this > maximumValue -> maximumValue
                else -> this
            }
        }

        @JvmStatic
        public fun Int.coerceIn(range: hj4): Int {
            // floating point ranges use their own comparison
            if ((range as Any) is o60<*>) {
                @Suppress("UNCHECKED_CAST")
                return this.coerceIn((range as Any) as o60<Int>)
            }
            if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
            return when {
                // The bounds from d() and e() are cast to Number and truncated with toInt() before
                // each comparison.
                this < (range.d() as Number).toInt() -> (range.d() as Number).toInt()
                this > (range.e() as Number).toInt() -> (range.e() as Number).toInt()
                else -> this
            }
        }

        @JvmStatic
        public fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            return when {
                this < minimumValue -> minimumValue
                this > maximumValue -> maximumValue
                else -> this
            }
        }

        @JvmStatic
        public fun <T : Comparable<T>> T.coerceIn(range: o60<T>): T {
            if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
            return when {
                // A bound is returned only when a() holds in one direction and not the other, so a
                // value for which a() holds both ways against a bound is kept as it is.
                range.a(this, range.d()) && !range.a(range.d(), this) -> range.d()
                range.a(range.e(), this) && !range.a(this, range.e()) -> range.e()
                else -> this
            }
        }

        // fixed step of 2, keeping the direction of the receiver
        @JvmStatic
        public fun hj4.step(): fj4 {
            // A k of zero is not positive and so yields -2.
            return fj4(this.i, this.j, if (this.k > 0) 2 else -2)
        }

        @JvmStatic
        public infix fun Int.until(to: Int): hj4 {
            // Example: 3 until 7 gives hj4(3, 6). For Int.MIN_VALUE, to - 1 would wrap around to
            // Int.MAX_VALUE, so hj4.l is returned instead.
            return if (to <= Int.MIN_VALUE) hj4.l else hj4(this, to - 1)
        }
    }
}
