/*
 * Builds a SharedConfigValue: SharedConfigDefaults fills a builder over fresh ConfigEntries, and
 * the builder's contents are then collected into the final value.
 */
package talnolor

import kotlin.jvm.internal.Lambda

object SharedConfigFactory : Lambda<SharedConfigValue>(0), Function0<SharedConfigValue> {
    override fun invoke(): SharedConfigValue {
        val block = SharedConfigDefaults
        val builder = SharedConfigValue.Builder(ConfigEntries())
        block.invoke(builder)
        return SharedConfigValue(ConfigCollector.collect(builder))
    }
}
