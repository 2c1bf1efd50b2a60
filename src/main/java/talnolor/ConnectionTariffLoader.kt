package talnolor

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import de.talnolor.tariff.Tariff
import kotlinx.coroutines.launch

class ConnectionTariffLoader(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val connection: Connection
) : TariffLoader(context, lifecycleOwner) {

    /**
     * Prepares and returns a [Tariff] from the [Connection] passed in the constructor.
     *
     * @return A new [Tariff] created from the [Connection] passed in the constructor.
     */
    override fun loadTariff(): Tariff =
        TariffFactory.createTariff(
            context,
            connection.coverage,
            false,
            connection
        )

    /**
     * Reloads the [Connection] if its [Coverage] is flagged as valid, takes over the reloaded
     * [Coverage] and then calls [TariffLoader.update]. Otherwise [TariffLoader.update] is
     * called directly.
     */
    override fun update(
        errorText: LiveMapData<String>,
        tariffList: LiveMapData<Tariff>,
        variantList: LiveMapData<MutableList<TariffVariant>>,
        isLoading: LiveMapData<Boolean>,
        filterInfo: LiveMapData<TariffFilterInfo>
    ) {
        // Null coverage, or coverage not flagged valid, skips the reload and falls through to the
        // direct update below.
        connection.coverage?.let {
            // Coverage is flagged, so reload the connection from the server first
            if (it.valid) {
                // Runs in the owner's lifecycle scope, so the work is cancelled with the owner,
                // and super.update runs only after the refresh finishes.
                lifecycleOwner.lifecycleScope.launch {
                    isLoading.value = true

                    val reloadedConnection = OnlineDataSource(context)
                        .refreshConnection(connection, null, null)
                        .getOrNull()
                    // A failed refresh yields null and leaves the existing coverage untouched; the
                    // update still runs.
                    reloadedConnection?.let { reloaded ->
                        connection.coverage = reloaded.coverage
                        // Keeps hasCoverage in line with coverage, since the reloaded coverage may
                        // be null.
                        connection.hasCoverage = connection.coverage != null
                    }

                    super.update(
                        errorText,
                        tariffList,
                        variantList,
                        isLoading,
                        filterInfo
                    )
                }
                // Without this return, super.update would also run below with the old coverage,
                // updating twice.
                return
            }
        }

        super.update(
            errorText,
            tariffList,
            variantList,
            isLoading,
            filterInfo
        )
    }
}
