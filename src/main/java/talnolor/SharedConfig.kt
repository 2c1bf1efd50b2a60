/*
 * Exposes a value created by LazyFactory from SharedConfigFactory and a DefaultConfig constructed
 * with 0.
 */
package talnolor

object SharedConfig {

    val lazyConfig = LazyFactory.create(SharedConfigFactory)
    val defaultConfig = DefaultConfig(0)
}
