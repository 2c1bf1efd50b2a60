/*
 * Supplies the fixed message text for a failed not-null requirement.
 */
package talnolor

object NotNullMessageSupplier : () -> String {
    override fun invoke(): String = "value must not be null"
}
