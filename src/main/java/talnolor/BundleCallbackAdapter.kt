/*
 * Wraps a lambda as a BundleCallback, calling it with the string before the bundle.
 */
package talnolor

import android.os.Bundle

class BundleCallbackAdapter(private val function: (String, Bundle) -> Unit) : BundleCallback {
    override fun dispatchResult(bundle: Bundle, s: String) {
        function.invoke(s, bundle)
    }
}
