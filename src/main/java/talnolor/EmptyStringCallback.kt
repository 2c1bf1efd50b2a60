package talnolor

/**
 * Default value listener that ignores every change.
 */
object EmptyStringCallback : (String) -> Unit {
    /**
     * Ignores the value. This is the FormInput default for read-only or button use.
     */
    override fun invoke(text: String) {
    }
}
