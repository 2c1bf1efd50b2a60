/*
 * Holds the current map request as observable data and derives two flags from it: whether any stop
 * is set, and whether more stops fit under maxStops. Each edit reads pendingRequest first, falling
 * back to the live value. It builds a changed copy and sends it through postRequest, so edits made
 * before postValue applies still build on each other.
 */
package talnolor

import android.app.Application

/**
 * Stores the current map request.
 */
class MapRequestViewModel(application: Application) : BaseViewModel(application) {

    val requestParamsLiveData = LiveMapData<ActiveConnectionHolder>(RequestDefaults.state.requestParams)
    val requestParams: LiveMapData<ActiveConnectionHolder> = requestParamsLiveData

    val hasStopsLiveData = requestParams.mapValue(HasStopsPredicate)
    val hasRoomLiveData = requestParams.mapValue(HasRoomPredicate)

    // Latest request handed to postRequest, which postValue may not have applied yet.
    @Volatile
    private var pendingRequest: ActiveConnectionHolder? = null

    /**
     * Set the current request
     */
    fun postRequest(requestParams: ActiveConnectionHolder) {
        // postValue is asynchronous, so edits start from the latest posted request instead.
        pendingRequest = requestParams
        this.requestParamsLiveData.postValue(requestParams)
    }

    fun removeStopAt(index: kotlin.Int) {
        // With no request at all, the edit does nothing.
        val original = pendingRequest ?: requestParamsLiveData.value ?: return

        // a negative index means the last set stop
        val stopIndex = index.takeIf { it >= 0 } ?: original.stops.indexOfLast { it != null }

        // Example: with stops [A, B, null] and index -1, indexOfLast gives 1, so B is cleared; if
        // no stop is set, -1 is passed on.
        postRequest(original.withStop(stopIndex, null))
    }

    fun setStopValue(stopIndex: kotlin.Int, value: kotlin.Int) {
        val original = pendingRequest ?: requestParamsLiveData.value ?: return
        val priorValues = original.stopValues

        // Only the entry at stopIndex changes and the list keeps its length; an index outside the
        // list leaves every value as it was.
        val newValues = priorValues.mapIndexed { index, stopValue ->
            if (index == stopIndex) {
                value
            } else {
                stopValue
            }
        }

        postRequest(original.copy(stopValues = newValues))
    }

    object HasStopsPredicate : kotlin.Function1<ActiveConnectionHolder, kotlin.Boolean> {

        override fun invoke(p1: ActiveConnectionHolder): kotlin.Boolean {
            return p1.stops.filterNotNull().isNotEmpty()
        }
    }

    object HasRoomPredicate : kotlin.Function1<ActiveConnectionHolder, kotlin.Boolean> {

        override fun invoke(p1: ActiveConnectionHolder): kotlin.Boolean {
            // Counts only non-null stops, so with maxStops 3 and stops [A, null, B] there is still
            // room.
            return p1.stops.filterNotNull().size < p1.maxStops
        }
    }

    companion object {

        @JvmStatic
        fun hasText(location: Location?): kotlin.Boolean {
            // True only when the location and its name are both non-null and the name is
            // non-empty.
            return location?.name?.isNotEmpty() == true
        }
    }
}
