/*
 * Copies the chars from startIndex up to endIndex (exclusive) into destination, starting at
 * destinationOffset.
 */
package talnolor

internal fun String.copyChars(
    destination: CharArray,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int
) {
    (this as java.lang.String).getChars(startIndex, endIndex, destination, destinationOffset)
}
