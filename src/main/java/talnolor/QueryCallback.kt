/*
 * Forwards each query string to the host view model's search.
 */
package talnolor

class QueryCallback(private val host: QueryHost) : kotlin.Function1<String, Unit> {
    override operator fun invoke(query: String) {
        host.viewModel.search(query)
    }
}
