/*
 * Wraps an EnterState in a StateHolder implementation, exposing it as the read-only property
 * enter.
 */
package talnolor

class EnterWrapper(val enter: EnterState) : StateHolder
