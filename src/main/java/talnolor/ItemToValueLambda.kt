/*
 * Function value mapping an ItemState to value(it.asValue()).
 */
package talnolor

val ItemToValueLambda: (ItemState) -> Any = {
    value(it.asValue())
}
