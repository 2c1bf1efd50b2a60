/*
 * Adapts IntrinsicSizeSource.measureIntrinsic into a two-argument function, shared through one
 * INSTANCE.
 */
package talnolor

import kotlin.jvm.internal.Lambda

class IntrinsicSizeFunction : Lambda<Int>(2), Function2<IntrinsicSizeSource, Int, Int> {
    override fun invoke(qk: IntrinsicSizeSource, intValue: Int): Int = qk.measureIntrinsic(intValue)

    companion object {
        @JvmField
        val INSTANCE = IntrinsicSizeFunction()
    }
}
