/*
 * Applies a returned location to the taxi booking screen and ignores null results. The request
 * parameters are updated on the calling thread, and only the ticket location is posted to the UI
 * thread.
 */
package talnolor

import de.talnolor.tariff.xbook.ui.TaxiBookingFragment
import de.talnolor.utils.AppUtils

class TariffResultCallback(val screen: TaxiBookingFragment) : LocationResultListener {

    override fun onLocationResult(index: Int, h: Location?) {
        if (h != null) {
            val imageLocation = LocationChange(h)
            screen.externalLinkViewModel.conReqParams.update(imageLocation)
            AppUtils.runOnUiThread { screen.foldingTicketViewModel.setLocation(h) }
        }
    }
}
