/*
 * Builds a connection group section. It checks whether its scope changed and skips when nothing
 * did; otherwise it gathers the group configurations and emits a titled header slot followed by a
 * content slot with the group list. The header gets the selector, connection state and screen. The
 * list gets the configurations, tariff and connection states, and the collected bootstrap dialog
 * flag.
 */
package talnolor

import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration

import java.util.ArrayList

class ConnectionGroupContent(
    val screen: ConnectionOverviewFragment,
    val connectionSelector: ConnectionSelector,
    val connectionsState: UiState<ConnectionListData>,
    tariffState: CollectedState<TariffData>
) : (GroupLvl2Scope, UiComposer, Int) -> Unit {

    /**
     * Kept under its UiState type, although the constructor receives a CollectedState.
     */
    val tariffState: UiState<TariffData> = tariffState

    override fun invoke(scope: GroupLvl2Scope, composer: UiComposer, changed: Int) {
        var changed = changed
        // The scope bits are filled in only when the caller left them 0.
        if (changed and 14 == 0) {
            changed = changed or if (composer.changed(scope)) 4 else 2
        }
        // The masked flags must be exactly 18, so bit 0 or a changed scope (4) forces the body to
        // run.
        if (changed and 91 == 18 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            val instanceId = ConnectionOverviewFragment.instanceId
            // The bootstrap dialog flag is collected here and handed to the list block below.
            val isBootstrapDialogShown = FlowStates.collect(
                screen.viewModel.bootstrapDialogShown,
                composer
            )
            val connectionGroupIds = screen.viewModel.connectionGroupIds
            // Only groups with a known configuration are shown
            val connectionGroupConfigurationList: MutableList<ConnectionGroupConfiguration> =
                ArrayList()
            // Configurations are looked up in the order connectionGroupIds gives, and the list is
            // rebuilt each time the body runs.
            for (connectionGroupId in connectionGroupIds) {
                val connectionGroupConfiguration =
                    screen.viewModel.getConnectionGroupConfiguration(connectionGroupId)
                if (connectionGroupConfiguration != null) {
                    connectionGroupConfigurationList.add(connectionGroupConfiguration)
                }
            }
            val composable = ComposableBlocks.create(
                composer,
                1910669153,
                ConnectionGroupHeaderContent(connectionSelector, connectionsState, screen)
            )
            // Both slots receive the scope bits plus 48. TitledSlot is emitted before ContentSlot,
            // which puts the header above the list.
            val slotFlags = changed and 14 or 48
            scope.TitledSlot(composable, composer, slotFlags)
            scope.ContentSlot(
                ComposableBlocks.create(
                    composer,
                    232471402,
                    ConnectionGroupListContent(
                        screen,
                        connectionGroupConfigurationList,
                        tariffState,
                        connectionsState,
                        isBootstrapDialogShown
                    )
                ),
                composer,
                slotFlags
            )
        }
    }
}
