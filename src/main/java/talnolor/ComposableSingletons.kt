/*
 * Registers the category chips lambda in init and exposes the icon chip lambda as a field.
 */
package talnolor

object ComposableSingletons {
    init {
        ComposableLambdas.lambdaInstance(1109454508, CategoryChipsContent, false)
    }

    @JvmField
    val iconChipContent = ComposableLambdas.lambdaInstance(-1860560437, IconChipContent, false)
}
