package talnolor

import android.view.View
import de.talnolor.tariff.xbook.ui.TaxiBookingFragment

/**
 * A [View.OnClickListener] that passes `false` to the presenter of [fragment].
 *
 * @property fragment The fragment whose presenter is called
 */
internal class XBookClickListener(val fragment: TaxiBookingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The presenter is read from value on each click, not when the listener is built.
        fragment.taxiBookingPresenter.value.setActive(false)
    }
}
