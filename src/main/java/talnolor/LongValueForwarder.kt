package talnolor

/**
 * Forwards the long of each received value to [callback].
 */
class LongValueForwarder(
    val callback: LongValueReceiver
) : (LongValue) -> Unit {
    /**
     * Unwraps the long at each call and passes it on unchanged.
     */
    override fun invoke(value: LongValue) {
        val x = value.value
        callback.receive(x)
    }
}
