package talnolor

import android.Manifest
import androidx.lifecycle.Observer

class CameraPermissionListener(val fragment: RouteDetailsFragment) :
    Observer<Unit> {
    /**
     * Every emission relaunches the camera permission request, and the Unit value is ignored.
     */
    override fun onChanged(value: Unit) {
        // Ask the user to grant the camera permission
        fragment.qrCodeScannerLauncher
            .launch(arrayOf(Manifest.permission.CAMERA), null)
    }
}
