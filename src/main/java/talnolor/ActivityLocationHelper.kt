/*
 * Location helper bound to an Activity that reports itself as supported in every case.
 */
package talnolor

import android.app.Activity

class ActivityLocationHelper(context: Activity, location: Location) : LocationHelper(context, location) {

    override fun isSupported(): Boolean {
        return true
    }

}
