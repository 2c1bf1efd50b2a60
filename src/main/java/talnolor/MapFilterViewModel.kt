/*
 * Holds a selected item and four count holders starting at 5, 5, 5 and 0. filterState receives an
 * OrOperation and four o79.b mappings that turn each count into whether it is above zero.
 */
package talnolor

import android.app.Application

import de.talnolor.utils.livedata.BitOperationLiveData

class MapFilterViewModel(application: Application) : BaseViewModel(application) {

    private val selectedItem = LiveMapData<SelectableItem>()

    init {
        o79.b(selectedItem) { item: SelectableItem? -> item?.primaryText }
        o79.b(selectedItem) { item: SelectableItem? -> item?.secondaryText }
    }

    val isLoading = LiveMapData(false)

    val routeCount = LiveMapData(5)

    val trainCount = LiveMapData(5)

    val busCount = LiveMapData(5)

    val tramCount = LiveMapData(0)

    /**
     * Each mapping applies !!, so a null count throws rather than counting as false.
     */
    val filterState = BitOperationLiveData(
        BitOperationLiveData.OrOperation(),
        o79.b(routeCount) { count: Int? -> count!! > 0 },
        o79.b(trainCount) { count: Int? -> count!! > 0 },
        o79.b(busCount) { count: Int? -> count!! > 0 },
        o79.b(tramCount) { count: Int? -> count!! > 0 },
    )

    fun getSelectedItem(): SelectableItem? = selectedItem.value

}
