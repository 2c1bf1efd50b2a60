/*
 * Defines planner screens that expose their connection search and take a configuration, plus a
 * launcher that builds and shows one. create() picks the screen from the MAP_PLANNER preference.
 * It writes the configuration as JSON into the screen's arguments and also hands it to the
 * navigator directly. show() calls create(), sends a back press to a current request/result or
 * planner screen, then shows the new planner.
 */
package talnolor

import android.os.Bundle
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.navigationactions.ConnectionSearch
import de.talnolor.ui.planner.screen.CombinedRequestResultScreen
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.ui.planner.screen.PlannerScreen
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

interface PlannerNavigator {
    fun getConnectionSearch(): ConnectionSearch?
    fun setConfiguration(configuration: PlannerConfiguration)

    class Launcher(
        private val configuration: PlannerConfiguration = PlannerConfiguration()
    ) {
        var activeConnection: ActiveConnectionHolder? = null

        fun create(talnolorViewNavigation: Dismissable?): PlannerNavigator {
            // Only a set holder is pushed to the repository, and this happens before the screen is
            // built.
            activeConnection?.let { ActiveConnectionRepository.instance.setActiveConnection(it) }
            val preferMapPlanner = Preferences.instance.getBoolean("MAP_PLANNER", false)
            val (screen: TalnolorView, navigator: PlannerNavigator) = when {
                preferMapPlanner -> {
                    // Reuses the current screen if it already is a map planner, keeping its
                    // arguments; otherwise it creates one with planner arguments.
                    val mapPlanner = talnolorViewNavigation?.getCurrent() as? MapPlannerFragment
                        ?: MapPlannerFragment().apply {
                            arguments = MapScreenFragment.createArguments("planner")
                        }
                    Pair<TalnolorView, PlannerNavigator>(mapPlanner, mapPlanner)
                }
                else ->
                    ConnectionRequestScreen.create(
                        MainConfig.AutoStartMode.MANUAL_ONLY,
                        false,
                        false
                    )
                        .let { requestScreen -> Pair<TalnolorView, PlannerNavigator>(requestScreen, requestScreen) }
            }

            val args = screen.arguments ?: Bundle().also { screen.arguments = it }

            // The serializer is looked up from the runtime class, so a subclass of
            // PlannerConfiguration is encoded as that subclass.
            val serializer = serializer(configuration::class.java)
            val stringRepresentation = Json.encodeToString(serializer, configuration)

            args.putString("PlannerScreen.configuration", stringRepresentation)
            navigator.setConfiguration(configuration)

            return navigator
        }

        fun setNavigationAction(navigationAction: Int) {
            configuration.setNavigationAction(navigationAction)
        }

        fun show(talnolorViewNavigation: Dismissable) {
            val planner = create(talnolorViewNavigation)
            val connectionSearch = planner.getConnectionSearch()
            talnolorViewNavigation.getCurrent()
                ?.also {
                    when (it) {
                        is CombinedRequestResultScreen,
                        is PlannerScreen -> it.dispatchOnBackPressed()
                        else -> Unit
                    }
                }
            // The cast holds because both branches in create() return the same object as screen
            // and navigator.
            talnolorViewNavigation.show(planner as TalnolorView, connectionSearch, 12)
        }
    }

}
