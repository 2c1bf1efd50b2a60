/*
 * Called with tariff data, it builds a new tariff list adapter for the details screen's activity.
 * The adapter gets an action handler tied to the screen's navigation and the list mode read from
 * config, defaulting to UNGROUPED. It then installs the adapter and refreshes the quick actions.
 */
package de.talnolor.ui.planner.screen

import androidx.recyclerview.widget.RecyclerView
import de.talnolor.app.MainConfig
import de.talnolor.tariff.TariffActionHandler
import de.talnolor.tariff.TariffData
import de.talnolor.tariff.TariffListAdapter
import talnolor.findNavController

class TariffAdapterUpdater(
    private val screen: ConnectionDetailsScreen,
    private val recyclerView: RecyclerView
) : Function1<TariffData, Unit> {
    override fun invoke(value: TariffData) {
        val adapter = TariffListAdapter(
            screen.requireActivity(),
            value,
            false,
            null,
            TariffActionHandler(
                screen.requireActivity(),
                screen.findNavController()
            ),
            MainConfig.instance.getTariffListMode("DETAILS_TARIFF_LIST_MODE", MainConfig.TariffListMode.UNGROUPED)
        )
        recyclerView.adapter = adapter
        // Runs after the new adapter is in place; nothing is refreshed when quickActions is null.
        screen.quickActions?.update(screen.quickActionsState)
    }
}
