/*
 * IllegalArgumentException that wraps the given exception as its cause.
 */
package talnolor

class CauseException(cause: Exception) : IllegalArgumentException(cause)
