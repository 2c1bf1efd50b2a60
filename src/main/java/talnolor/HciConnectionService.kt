/*
 * Builds trip-search, partial-search, search-on-trip and reconstruction service calls from an
 * ActiveConnectionHolder and sends them through the base service. Every response goes through
 * checkResult before it is parsed or mapped. Option handlers are loaded from the provider when
 * first needed and then cached. The request builders and getRequestConfig all share that cache.
 * The public searches keep one order: build the call, send it, check the result, then parse it on
 * Dispatchers.IO.
 */
package talnolor

import de.talnolor.utils.DateTimeUtils
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HciConnectionService(configuration: ConnectionConfiguration, client: HttpClient, private val optionsHandlersProvider: OptionsHandlersProvider) :
    BaseConnectionService(configuration, client) {
    /**
     * When true, checkResult swallows request errors whose payload holds a service result that can
     * be wrapped.
     */
    private var lenient = false

    /**
     * Cache filled by provideOptionHandlers; it stays null until the first load.
     */
    private var optionHandlers: Map<String, OptionHandler>? = null
        set(value) {
            field = value
        }

    /**
     * Invokes the provider only while nothing is cached, storing its map for later calls.
     */
    private suspend fun provideOptionHandlers() = optionHandlers ?: optionsHandlersProvider.invoke().also { optionHandlers = it }

    /**
     * Delegates to checkResponse; only a RequestErrorException is handled here, and any other
     * exception passes straight through.
     */
    private fun checkResult(hciResult: HciResponse) {
        try {
            checkResponse(hciResult)
        } catch (he: RequestErrorException) {
            if (lenient) {
                val payload = CollectionUtil.getPayload(hciResult.payload)

                val service =
                    when (payload?.serviceResult) {
                        is ContextResultB -> ContextResultWrapper(payload.serviceResult as ContextResultB?)
                        is ResultB        -> TypedResultWrapper(payload.serviceResult as ResultB?)
                        is ResultC        -> ServiceResultWrapper(payload.serviceResult as ResultC?)

                        else              -> null
                    }

                // In lenient mode the error is tolerated for results that can be wrapped
                if (service != null) {
                    (he.message ?: he.details.fallbackMessage).toString()
                    return
                }
            }
            // Reached when not lenient, when the payload or its service result is null, or when
            // the result is none of the three wrappable types.
            throw he
        }
    }

    /**
     * Searches from the start (forward) or end of the connection part selected by request,
     * building the search point from delta and that end's key.
     */
    suspend fun partialSearch(request: Int, delta: Int, holder: ActiveConnectionHolder, connection: Connection, forward: Boolean): TripSearchResult {
        val handlers = provideOptionHandlers()
        val connectionOptionsApplier = ConnectionOptionsApplier(handlers)
        val connectionInfo: RouteInfo = connection.getPartialInfo(request).toRouteInfo()
        val first = if (forward) {
            connectionInfo.startKey
        } else {
            connectionInfo.endKey
        }
        // Throws IllegalArgumentException when the chosen end has no key.
        requireNotNull(first) { "Partial search not possible for this consection" }

        val searchRequest = PartialSearchRequest(PartialSearchWrapper(PartialSearchPoint(delta, first), 2))
        connectionOptionsApplier.applyOptions(null, searchRequest, holder)

        // Vias come from a fresh holder built from the connection's handle, not from the caller's
        // holder.
        searchRequest.vias = ViaBuilder.build(ActiveConnectionHolder.create(connection.handle), false)
        val response = sendRequests(arrayOf<ServiceCall>(ServiceCall(searchRequest, ServiceType.PARTIAL_SEARCH, getRequestConfig(holder))))
        checkResult(response)

        // Parsing runs on the IO dispatcher, only after the error check has passed.
        return withContext(Dispatchers.IO) {
                ParseResultCoroutine(response)
        }
    }

    /**
     * A holder with a connection id or a journey gets a search on that trip; otherwise a new trip
     * search is built using direction.
     */
    suspend fun tripSearch(request: ActiveConnectionHolder, direction: String?): TripSearchResult {
        val serviceCall: ServiceCall
        if (request.connectionId != null || request.journey != null) {
            serviceCall = createSearchOnTripRequest(request)
        } else {
            serviceCall = createTripSearchRequest(request, direction)
        }
        val response = sendRequests(arrayOf<ServiceCall>(serviceCall))
        checkResult(response)

        return withContext(Dispatchers.IO) {
                ParseResultCoroutine(response)
        }
    }

    private suspend fun  createSearchOnTripRequest(holder: ActiveConnectionHolder): ServiceCall {
        val handlers = provideOptionHandlers()
        val connectionOptionsApplier = ConnectionOptionsApplier(handlers)
        val searchOnTripRequest = SearchOnTripRequest()
        // The same request object is passed as both option targets.
        connectionOptionsApplier.applyOptions(searchOnTripRequest, searchOnTripRequest, holder)

        val journey = holder.journey
        // With a journey, the request becomes a JI-kind departure search from the payload stop, at
        // its time on the journey's date.
        if (journey != null) {
            searchOnTripRequest.mode = holder.requestMode()
            searchOnTripRequest.kind = RequestKind.JI
            // Each of these three requireNotNull checks throws IllegalArgumentException with its
            // message when that piece is missing.
            val journeyStops = requireNotNull(journey.info) { "journey stops must be set" }
            val stopInfo = requireNotNull(CollectionUtil.getPayload(journeyStops)) { "journey must have any stop" }
            val date = requireNotNull(journeyStops.date) { "departure date must be set" }
            val departureDate = TimeValueFactory.of(TimeConverter.withTime(date, stopInfo.time))
            val withType = StopTimeSpec(LocationMapper.toLocation(stopInfo.location), formatIsoDate(departureDate), formatTime(departureDate, true), StopTimeType.DEP)
            searchOnTripRequest.departure = withType
        }

        // Vias are set whether or not a journey is present, with fixes disabled.
        val vias = ViaBuilder.build(holder, false)
        searchOnTripRequest.vias = vias

        return ServiceCall(searchOnTripRequest, ServiceType.SEARCH_ON_TRIP, getRequestConfig(holder))
    }

    private suspend fun  createTripSearchRequest(holder: ActiveConnectionHolder, direction: String?): ServiceCall {
        val handlers = provideOptionHandlers()
        // TripSearchBuilder fills the new request from the holder, using direction and the cached
        // handlers.
        return ServiceCall(TripSearchRequest().also { TripSearchBuilder(direction, handlers).configure(it, holder) }, ServiceType.TRIP_SEARCH, getRequestConfig(holder))
    }

    /**
     * Returns null when the response carries no reconstruction result, or when that result has no
     * connections.
     */
    suspend fun reconstructConnection(identifiers: ActiveConnectionHolder, allowHappFixes: Boolean, floorCell: FloorCellInfo?): Connection? {
        val connectionId: String? = identifiers.connectionId
        val connectionRef: String? = identifiers.connectionRef
        // Both null throws IllegalArgumentException; an empty ref with a null id passes and falls
        // back to vias.
        require(connectionId != null || connectionRef != null) { "parameter may not be null" }

        val request = ReconstructionRequest(true, true, true)

        // A non-empty ref is sent as is; otherwise vias are derived from the identifiers,
        // honouring allowHappFixes.
        if (connectionRef == null || connectionRef.isEmpty()) {
            request.vias = ViaBuilder.build(identifiers, allowHappFixes)
        } else {
            request.ref = connectionRef
        }

        val call = wrapRequest(ServiceCall(request, ServiceType.RECONSTRUCTION))
        // The floorCell keys are copied onto the wrapped call before it is sent.
        if (floorCell != null) {
            call.originKey = floorCell.originKey
            call.destinationKey = floorCell.destinationKey
            call.sessionKey = floorCell.sessionKey
        }
        val response = sendRequest(call)
        checkResult(response)

        val result = CollectionUtil.getPayload(response.payload)?.serviceResult as? ReconstructionResult ?: return null

        if (result.connections.isNotEmpty()){
            // Only the first connection is used; the common data is validated before it is built,
            // stamped with the current time.
            val connection = result.connections.first()
            val commonData = result.commonData
            ArgumentValidator.validateCommonData(commonData)
            val knownOptions = result.options
            return createConnection(result.serviceId, result.serviceKey, connection, commonData, knownOptions, true, DateTimeUtils.now())
        }
        return null
    }

    suspend fun getRequestConfig(holder: ActiveConnectionHolder): RequestConfig {
        // The barrier-free flag uses the handler under the key baim, which is null when the map
        // has no such entry.
        return RequestConfig(0, isBarrierFree(holder, provideOptionHandlers()["baim"]))
    }
    companion object {
        private var code = 0
    }
}
