/*
 * Forwards the given height to measurable.E and returns its result unchanged.
 */
package talnolor

object IntrinsicSizeLambda : Function2<qk4, Int, Int> {
    override fun invoke(measurable: qk4, height: Int): Int {
        return measurable.E(height)
    }
}
