/*
 * Tracks which stop of a journey is selected, as observable indexes, and maps each index to the
 * location of the stop at that index. setSelectedIndex clamps the requested index into stopIndex
 * and pulls selectedIndex below it when needed.
 */
package talnolor

class JourneyStopSelection : BaseViewModel() {
    val journey: LiveMapData<Journey> = LiveMapData()

    /**
     * The index of the selected stop.
     */
    val selectedIndex: LiveMapData<Int> = LiveMapData(0)

    val selectedIndexData get() = selectedIndex

    /**
     * The selected stop.
     */
    val selectedStop: LocationLiveData = LiveDataTransformations.map(selectedIndexData) { i: Int -> journey.value?.stops?.let { CollectionUtil.getOrNull(i, it) as JourneyStop? }?.takeIf { it.departureTime != null }?.location }

    val stopIndex: LiveMapData<Int> = LiveMapData(0)

    val stopIndexData get() = stopIndex

    /**
     * Unlike selectedStop, this does not require a departure time.
     */
    val stopOfIndex: LocationLiveData = LiveDataTransformations.map(stopIndexData) { i: Int? -> journey.value?.stops?.let { CollectionUtil.getOrNull(i!!, it) as JourneyStop? }?.location }

    fun setSelectedIndex(index: Int) {
        val totalNumberOfStops = journey.value?.stops?.let { CollectionsUtils.lastIndex(it) } ?: Int.MAX_VALUE
        // An index outside 1..lastIndex falls back to the last index, for example 0 with five
        // stops gives 4.
        val newStopIndex = if (index !in 1 .. totalNumberOfStops) totalNumberOfStops else index
        stopIndex.value = newStopIndex
        // Keeps selectedIndex below stopIndex: if it was 4 and stopIndex becomes 4, it drops to 3.
        if (newStopIndex <= (selectedIndex.value ?: 0)) {
            selectedIndex.value = newStopIndex - 1
        }
    }
}
