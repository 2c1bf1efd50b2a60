/*
 * Observer callback that hands each emitted string, null included, to
 * ViewUtils.setTextAndVisibility for the status view's subtitle view. It does nothing when that
 * view is null.
 */
package talnolor

import de.talnolor.utils.ViewUtils

internal class SubtitleObserver(
    private val presenter: StatusViewPresenter
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val subtitle = p1 as String?
        presenter.statusView.subtitleView?.let { ViewUtils.setTextAndVisibility(it, subtitle) }
    }
}
