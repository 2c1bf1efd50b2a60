/*
 * Callback that asks the fragment's view model to show the subscription message.
 */
package talnolor

class ShowToastLambda(
    val version: ConnectionOverviewFragment
) : () -> Unit {
    override fun invoke() {
        version.viewModel.updateSubscriptionMessage(showMessage = true)
    }
}
