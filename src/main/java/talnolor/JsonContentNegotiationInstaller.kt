package talnolor

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation

/**
 * Installs JSON support with the shared JSON configuration into the [ContentNegotiation.Config].
 */
object JsonContentNegotiationInstaller : (ContentNegotiation.Config) -> Unit {
    /**
     * Every client installing this shares the JsonFormat.json settings.
     */
    override operator fun invoke(contentNegotiation: ContentNegotiation.Config) {
        contentNegotiation.json(JsonFormat.json)
    }
}
