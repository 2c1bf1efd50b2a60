/*
 * Combiner that passes the pair through only when the flag is exactly true; false or null yields
 * null.
 */
package talnolor

internal object EnabledPairFilter :
    Function2<Pair<String, UsageState>?, Boolean?, Pair<String, UsageState>?> {

    override fun invoke(p1: Pair<String, UsageState>?, p2: Boolean?) =
        if (p2 == true) p1
        else null
}
