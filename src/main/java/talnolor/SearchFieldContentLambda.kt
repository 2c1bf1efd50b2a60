/*
 * Compose content function that shows the from and to search fields for a fragment. It reads
 * loading, fromLabel and toLabel from the fragment's viewModel through w65 and passes them,
 * together with click handlers, to SearchFields.render.
 */
package talnolor

class SearchFieldContentLambda(private val fragment: BaseFragment2) : (WrapperLvl4Scope, kh0, Int) -> Unit {

    override fun invoke(scope: WrapperLvl4Scope, composer: kh0, changed: Int) {
        if ((changed and 81) == 16 && composer.u()) {
            composer.z()
        } else {
            val host = fragment
            val loading = w65.b(host.viewModel.loading, false, composer)
            val fromLabel = w65.a(host.viewModel.fromLabel, composer)
            val toLabel = w65.a(host.viewModel.toLabel, composer)
            // Null labels are replaced by empty strings, and both click handlers wrap the same
            // fragment.
            SearchFields.render(
                null,
                fromLabel.value as String? ?: "",
                loading.value as Boolean,
                toLabel.value as String? ?: "",
                null,
                StartFieldClickHandler(host),
                null,
                TargetFieldClickHandler(host),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                false,
                composer,
                0,
                0,
                130897
            )
        }
    }
}
