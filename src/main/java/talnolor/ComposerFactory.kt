/*
 * Builds a ComposerSession from a parent and applier, and holds one shared object.
 */
package talnolor

object ComposerFactory {
    val sentinel = Any()

    fun createComposer(applier: NodeApplier<*>, parent: CompositionParent): ComposerSession {
        return ComposerSession(parent, applier)
    }
}
