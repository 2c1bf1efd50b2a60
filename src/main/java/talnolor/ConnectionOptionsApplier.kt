/*
 * Copies the user's settings from an ActiveConnectionHolder into a ConnectionOptions request and,
 * if given, into ConnectionEndpoints. applyOptions first runs applyBaseOptions, which sets start,
 * destination, vias and time and then calls prepareRequest and completeRequest. After that it sets
 * location flags, avoid locations, change limits and transfer speed. Last, it rebuilds the exclude
 * and include filter lists through OptionsFilterHelper: fixed product, group and line filters come
 * first, then filters from the OptionsHandler whose key matches a stored option.
 */
package talnolor

import de.talnolor.utils.ByteArrayTools

import kotlinx.serialization.json.Json

/**
 * Helper class for applying connection options to API.
 */
class ConnectionOptionsApplier(
    /**
     * Map associating keys of options to respective [OptionsHandler].
     */
    private val optionsHandlers: Map<String, OptionsHandler>
) {
    /**
     * Apply options to [ConnectionOptions] for performing connection request.
     *
     * @param endpoints   [ConnectionEndpoints] receiving start and destination, may be null
     * @param options [ConnectionOptions] receiving connection options
     * @param rp [ActiveConnectionHolder] containing settings from connection options
     */
    fun applyOptions(
        endpoints: ConnectionEndpoints?,
        options: ConnectionOptions,
        rp: ActiveConnectionHolder
    ) {
        applyBaseOptions(endpoints, options, rp)

        // When endpoints is null the flag and indoor settings are skipped. Otherwise start and
        // destination both get the same locationFlag.
        endpoints?.apply {
            setStartFlag(rp.locationFlag)
            setDestinationFlag(rp.locationFlag)
            setIndoor(rp.getBooleanOption("indoor"))
        }

        val userLocations = mutableListOf<AvoidLocation>()

        // Empty slots are skipped, so gaps are allowed: with a maximum of 3 and only slot 1
        // filled, the list holds one entry.
        for (i in 0 until ConfigStore.instance.getMaxAvoidCount()) {
            val s = rp.getAvoidLocation(i)
            if (s != null) {
                userLocations.add(AvoidLocation(LocationConverter.toRequestLocation(s)))
            }
        }

        // With no avoid locations the setter is not called, so whatever the options already hold
        // stays unchanged.
        if (userLocations.size > 0) {
            options.setAvoidLocations(userLocations)
        }

        options.setLowCost(rp.getBooleanOption("lowCost"))
        // Each of these three settings is applied only when the option exists; a missing option
        // leaves the request's current value in place.
        if (rp.getIntOption("minChangeTime") != null) {
            options.setMinChangeTime((rp.getIntOption("minChangeTime") as Number).toInt())
        }
        if (rp.getIntOption("changeSpeed") != null) {
            options.setChangeSpeed((rp.getIntOption("changeSpeed") as Number).toInt())
        }
        if (rp.getIntOption("additionalChangeTime") != null) {
            options.setAdditionalChangeTime((rp.getIntOption("additionalChangeTime") as Number).toInt())
        }
        // directConnection forces 0 changes and overrides any maxChangeCount. Otherwise
        // maxChangeCount is used, and a null value leaves the limit unset.
        var changes: Int? =
            if (rp.getBooleanOption("directConnection")) 0 else rp.getIntOption(
                "maxChangeCount"
            ) as Int?
        if (changes != null) {
            options.setMaxChangeCount(changes)
        }
        if (rp.getBooleanOption("unsharpSearch")) {
            options.enableUnsharpSearch()
        }
        // Transfer speed is always set: SLOW when longerTransfer is on, STD otherwise.
        options.setTransferSpeed(if (rp.getBooleanOption("longerTransfer")) TransferSpeed.SLOW else TransferSpeed.STD)

        val filtersExc = options.getExcludeFilters().toMutableList()
        val filtersInc = options.getIncludeFilters().toMutableList()

        // addFilters appends its group, product and line filters to filtersExc. The handler
        // filters are added after them.
        OptionsFilterHelper.addFilters(rp, filtersExc)
        OptionsFilterHelper.applyHandlers(filtersExc, filtersInc, rp, optionsHandlers)

        options.setExcludeFilters(filtersExc)
        options.setIncludeFilters(filtersInc)
    }

    private object OptionsFilterHelper {
        fun addFilters(
            connectionOptionsHolder: ActiveConnectionHolder,
            filters: MutableList<RequestFilter>
        ) {
            // A group filter is added only when productGroup is set. The product-bits filter below
            // is always added, with the bits written as a decimal string.
            if (connectionOptionsHolder.productGroup != null) {
                filters.add(
                    RequestFilter(
                        FilterType.GROUP,
                        FilterMode.INC,
                        connectionOptionsHolder.productGroup!!
                    )
                )
            }
            filters.add(
                RequestFilter(
                    FilterType.PROD,
                    FilterMode.BIT,
                    connectionOptionsHolder.getProductBits().toString()
                )
            )
            // A line filter needs the config switch to be on (it defaults to false) and at least
            // one line. includeLines picks INC or EXC, and the lines are passed as strings with
            // "," as the separator.
            if (ConfigStore.instance.getBoolean("CONN_OPTIONS_ENABLE_LINE_FILTER", false) &&
                connectionOptionsHolder.lines.isNotEmpty()
            ) {
                filters.add(
                    RequestFilter(
                        FilterType.LINE,
                        if (connectionOptionsHolder.includeLines) FilterMode.INC else FilterMode.EXC,
                        ByteArrayTools.toString(
                            connectionOptionsHolder.lines.toTypedArray().map { it.toString() }
                                .toTypedArray(),
                            ","
                        )
                    )
                )
            }
        }

        /**
         * Only option ids that have a handler are handled. A numeric handler reads the int option;
         * any other handler reads the raw value. Null or empty values add nothing.
         */
        fun applyHandlers(
            filtersExc: MutableList<RequestFilter>,
            filtersInc: MutableList<RequestFilter>?,
            connectionOptionsHolder: ActiveConnectionHolder,
            handlers: Map<String, OptionsHandler>
        ) {
            connectionOptionsHolder.optionStore.optionMap.keys
                .filter { optionId ->
                    handlers.containsKey(
                        optionId
                    )
                }
                .forEach { optionId ->
                    var handler = handlers[optionId]!!
                    val option = if (handler.numeric) {
                        connectionOptionsHolder.getIntOption(optionId)
                    } else {
                        connectionOptionsHolder.getOptionValue(optionId)
                    }
                    if (option != null && "" != option) {
                        // A handler with a fixed value adds filters only when the option equals
                        // that value. Any other value skips this option.
                        if (handler.value != null && handler.value != option) {
                            return@forEach
                        }
                        // The substitution works on the whole JSON text of the handler. For
                        // example, placeholder "#X" with option 7 turns every "#X" in any field
                        // into "7". The decoded copy exists only for this option, and the handler
                        // stored in the map is not changed.
                        if (handler.placeholder != null && (handler.includeFilters.isNotEmpty() || handler.excludeFilters.isNotEmpty())) {
                            // Replace the placeholder in the serialized handler with the option's value
                            handler = Json.decodeFromString(
                                OptionsHandler.serializer(),
                                Json.encodeToString(OptionsHandler.serializer(), handler).replace(
                                    handler.placeholder.toString(),
                                    option.toString()
                                )
                            )
                        }
                        filtersExc.addAll(handler.excludeFilters)
                        // When filtersInc is null, the handler's include filters are dropped and
                        // only its exclude filters are kept.
                        filtersInc?.addAll(handler.includeFilters)
                    }
                }
        }

    }

    companion object {
        /**
         * Apply basic options (start/destination and via) from user to [ConnectionOptions] for
         * performing connection request.
         *
         * @param endpoints   [ConnectionEndpoints] receiving start and destination, may be null
         * @param options [ConnectionOptions] receiving connection options
         * @param connectionOptionsHolder [ActiveConnectionHolder] containing basic settings from connection options
         */
        @JvmStatic
        fun applyBaseOptions(
            endpoints: ConnectionEndpoints?,
            options: ConnectionOptions,
            connectionOptionsHolder: ActiveConnectionHolder
        ) {

            if (endpoints != null) {
                val start = connectionOptionsHolder.start
                val destination = connectionOptionsHolder.destination
                // Endpoints are set only when both start and destination exist; if either is
                // missing, neither is set.
                if (start != null && destination != null) {
                    endpoints.setStarts(listOf(LocationConverter.toRequestLocation(start)))
                    endpoints.setDestinations(listOf(LocationConverter.toRequestLocation(destination)))
                }
            }

            val vias: MutableList<Via> = mutableListOf()
            // Uses the same gap-tolerant slot loop as for avoid locations. The duration is set
            // after the add, which still takes effect because the list holds the same Via object.
            for (i in 0 until ConfigStore.instance.getMaxViaCount()) {
                val s = connectionOptionsHolder.getVia(i)
                if (s != null) {
                    val via = Via(LocationConverter.toRequestLocation(s))
                    vias.add(via)
                    via.duration = connectionOptionsHolder.getViaDuration(i)
                }
            }
            if (vias.size > 0) {
                options.setVias(vias)
            }
            // Time and time mode are always set. prepareRequest then runs before completeRequest,
            // and both run before applyOptions adds its remaining settings.
            options.setTime(connectionOptionsHolder.time)
            options.setTimeMode(connectionOptionsHolder.timeMode)
            options.prepareRequest()
            options.completeRequest()

        }
    }
}
