/*
 * A Throwable that carries only a message string.
 */
package talnolor

class MessageException(message: String) : Throwable(message) {
}
