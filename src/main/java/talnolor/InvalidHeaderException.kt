package talnolor

/**
 * Exception thrown when headers that are controlled by the engine are set explicitly.
 *
 * @param header the offending header(s).
 */
public class InvalidHeaderException(header: String) :
    IllegalArgumentException("Header(s) $header are controlled by the engine and cannot be set explicitly")
