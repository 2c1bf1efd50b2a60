/*
 * Reads and writes _time straight through to the given TimeHolder and stores nothing itself.
 */
package talnolor

class TimeReference(private val receiver: TimeHolder) {
    var _time: String
        set(value) {
            receiver._time = value
        }
        get() = receiver._time

}
