/*
 * Observer callback that casts each emitted value, null included, to StatusData and binds it to
 * the presenter.
 */
package talnolor

internal class StatusListener(
    private val presenter: StatusViewPresenter
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        presenter.bindState(p1 as StatusData?)
    }
}
