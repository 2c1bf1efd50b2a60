package talnolor

/** Returns the intrinsic size of the receiver for the given size. */
val IntrinsicSizeFunction: kotlin.Function2<IntrinsicMeasuredChild, Int, Int> =
    { child, size -> child.intrinsicSize(size) }
