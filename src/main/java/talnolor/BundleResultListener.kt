/*
 * Reads an icon name from a returned Bundle and hands it, wrapped as image parameters, to the
 * wrapped listener.
 */
package talnolor

import android.os.Bundle

class BundleResultListener(
    callback: IconSelectionListener
) : BundleCallback {
    val callback: TakeMeThereIconSelectionScreen.Listener = callback

    override fun onResult(result: Bundle, requestId: String?) {
        val resultIndex = result.getString("TakeMeThereIconSelectionScreen.icon")
        val timeButton = (callback as IconSelectionListener).callback
        resultIndex?.let {
            val params = YesStyle.Params(imageName = resultIndex)
            timeButton.onParamsSelected(params)
        }
        // Runs even when no icon name was returned, so the listener always finishes.
        timeButton.onFinished()
    }
}
