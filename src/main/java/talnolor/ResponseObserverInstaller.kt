package talnolor

import io.ktor.client.plugins.observer.ResponseObserver

/** Sets [ResponseObserverHandler] as the response handler of the observer configuration. */
object ResponseObserverInstaller : (ResponseObserver.Config) -> Unit {

    override fun invoke(config: ResponseObserver.Config) {
        // Each call installs a new handler and overwrites any one already set.
        config.a = ResponseObserverHandler(null)
    }

}
