/*
 * Composes a booking section inside a scrolling canvas scope: a results list from the current
 * products and fixed configurations, then a header section, then a text label only when a notice
 * is present. The State values are read during composition, so changes to them recompose the
 * section.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration

class BookingSectionContent(
    private val groupState: ConnectionOverviewFragment,
    private val configurations: List<ConnectionGroupConfiguration>,
    private val productsProvider: State<ConnectionResults>,
    private val headerProvider: State<ActiveConnectionHolder.Header?>,
    private val noticeProvider: State<String?>,
) :
    @Composable SectionInCanvasScrollScope.() -> Unit {

    @Composable
    override fun invoke(scope: SectionInCanvasScrollScope) {
        groupState.ResultsList(
            scope = scope,
            products = productsProvider.value,
            configurations = configurations,
            customHeader = QueryCallback(groupState)
        )
        scope.HeaderSection(
            content = HeaderContent(groupState, headerProvider)
        )
        noticeProvider.value?.let { scope.TextLabel(it) }
    }
}
