/*
 * Ensures ConGroupConfigurationLoader is loaded for the context, then reports the outcome to a
 * Java callback.
 */
package talnolor

import android.content.Context
import de.talnolor.utils.JavaResultCallback
import de.talnolor.utils.notifyJava

suspend fun notifyConfigCoroutine(context: Context, callback: JavaResultCallback<Unit>) {
    notifyJava(ConGroupConfigurationLoader.ensureLoaded(context), callback)
}
