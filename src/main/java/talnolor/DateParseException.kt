/*
 * Reports a failed date parse with its input, failing index and pattern.
 */
package talnolor

class DateParseException(data: String, index: Int, pattern: String) :
    IllegalStateException("Failed to parse date string: \"$data\" at index $index. Pattern: \"$pattern\"")
