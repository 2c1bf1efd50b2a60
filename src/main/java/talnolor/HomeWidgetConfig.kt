package talnolor

import kotlinx.serialization.Serializable

/**
 * Base for widget configurations. Each subclass supplies its own payload.
 */
@Serializable
abstract class HomeWidgetConfig {
    /**
     * Creates the payload for this configuration.
     *
     * @return Payload instance.
     */
    abstract fun buildPayload(): PayloadData
}
