/*
 * Turns a parsed HCI response into a Connection model. getConnection picks one connection by index
 * from the result and passes it, together with the result's shared common data, refs and parsed
 * time difference, to createConnection. createConnection first maps each section in order to
 * either a TrainPart (when the section carries a journey) or a HalfPart (walk, bike, car and
 * similar legs). Each of these gets a stop sequence whose ends are pinned to the section's own
 * departure and arrival. It then derives connection-wide values (overlay class, cancellation
 * state, feasibility, accessibility, fares, via stops) from the sections and connection fields.
 * Every index into common data goes through HciUtils.getOrNull.
 */
package talnolor

/**
 * Always passes awaitFirstUpdate as false; callers that need it true call createConnection
 * directly.
 */
fun getConnection(hciResult: HciResult, connectionIndex: Int): Connection {
    val protocolLine = hciResult.getProtocolLine()
    val systeminfoLine = hciResult.getSystemInfoLine()
    // An index outside the list of connections fails here, before any mapping starts.
    val hciConnection = hciResult.getConnections()[connectionIndex]
    val common = hciResult.getCommon()
    // Must run before createConnection, which takes a non-null CommonData.
    HciValidation.requireNotNull(common)
    return createConnection(
        protocolLine, systeminfoLine, hciConnection, common,
        hciResult.getRefs(), false, TimeDifferenceParser.parse(hciResult)
    )
}

fun createConnection(
    protocolLine: String?, systeminfoLine: String?, hciConnection: HciConnection, common: CommonData,
    listRefs: List<IndexedRef>, awaitFirstUpdate: Boolean, delayInfo: TimeDifference?
): Connection {
    val connectionTalnolor = HciUtils.resolveRefs(common, listRefs)
    val productTalnolor = HciUtils.resolveRefs(common, hciConnection.refs)
    // Product refs of the connection itself come first, followed by the refs passed in by the
    // caller.
    val realtimeProducts = productTalnolor + connectionTalnolor
    val sections = hciConnection.sections
    val parts = sections.mapIndexed { part_no, part ->
        val type = when (part.type) {
            HciConSectionType.JNY -> ConnectionSectionType.JOURNEY
            HciConSectionType.TRSF -> ConnectionSectionType.TRANSFER
            HciConSectionType.WALK -> ConnectionSectionType.WALK
            HciConSectionType.BIKE -> ConnectionSectionType.BIKE
            HciConSectionType.KISS -> ConnectionSectionType.KISSRIDE
            HciConSectionType.PKRD -> ConnectionSectionType.PARKRIDE
            HciConSectionType.TAXI -> ConnectionSectionType.TAXI
            HciConSectionType.TETA -> ConnectionSectionType.TETA
            HciConSectionType.DEV -> ConnectionSectionType.DEVIATION
            HciConSectionType.CI -> ConnectionSectionType.CHECKIN
            HciConSectionType.CO -> ConnectionSectionType.CHECKOUT
            else -> ConnectionSectionType.UNKNOWN
        }
        val section = HciUtils.getOrNull(sections, part_no) ?: throw HciParseException("Illegal connection section $part_no")
        val jny = section.journey
        val stopdep = section.departure
        val stoparr = section.arrival

        // Fall back to the section's departure and arrival stops if the journey lists fewer than two stops
        var hmapedStops: List<HciJourneyStop>? = jny?.stops
        // A journey with a single stop is treated like a missing one. For example, with no journey
        // and only a departure stop, the fallback list has one entry and the check below throws.
        if (hmapedStops == null || hmapedStops.size < 2) {
            hmapedStops = listOfNotNull(stopdep, stoparr)
        }

        // Copied into a mutable list so that the first and last entries can be overwritten without
        // touching the journey's own list.
        val mappedStops = java.util.ArrayList(hmapedStops)
        if (mappedStops.size < 2) throw HciParseException("Not enough stops defined for connection section $part_no")

        // Replace first and last stop by the section's departure and arrival stop
        if (stopdep != null) {
            // For a journey with five stops, index 0 and index 4 become the section's departure
            // and arrival, while the middle three stay as listed by the journey.
            mappedStops[0] = stopdep
        }
        if (stoparr != null) {
            mappedStops[mappedStops.size - 1] = stoparr
        }
        val sectionStops = StopSequenceFactory.create(jny, common, protocolLine, systeminfoLine, hciConnection.date, mappedStops)
        val stationdep = HciUtils.getSectionStationName(part, true)
        val stationarr = HciUtils.getSectionStationName(part, false)
        val dpt = SectionStationNames(stationdep, stationarr)
        val icons = HciUtils.resolveRefs(common, part.refs)
        val jnyDiff = part.details
        val jnyTalnolor = part.journey
        if (jnyTalnolor != null) {
            var p = HciUtils.toProductInfo(jnyTalnolor, common)
            p = p.copy(
                state = when {
                    // A null departureAllowed or arrivalAllowed is not false, so it leaves the
                    // part IN_TIME. Departure is checked first, but both cases give CANCEL.
                    part.departure?.departureAllowed == false -> TwState.CANCEL
                    part.arrival?.arrivalAllowed == false -> TwState.CANCEL
                    else -> TwState.IN_TIME
                }
            )
            // The alternative value is only used if the primary reachability is not set
            val reachability = when (jnyTalnolor.reachability.takeIf { it != 0 } ?: jnyTalnolor.alternativeReachability) {
                1 -> Feasibility.GUARANTEED
                2 -> Feasibility.REACHABLE
                4 -> Feasibility.UNLIKELY
                5 -> Feasibility.IMPOSSIBLE
                else -> Feasibility.NO_INFO
            }
            TrainPart(
                product = p,
                type = type,
                stops = sectionStops,
                providerCode = HciUtils.parseIntOrNull(jnyTalnolor.providerCode),
                number = jnyTalnolor.number ?: -1,
                reachability = reachability,
                duration = jnyTalnolor.duration * 60,
                messages = icons,
                realtime = p.realtime,
                lineName = jnyDiff?.name,
                direction = part.direction,
                stationNames = dpt,
                isAdditional = part.isAdditional,
                isPartiallyCancelled = jnyTalnolor.isPartiallyCancelled,
                dirFlag = jnyTalnolor.dirFlag
            )
        } else {
            val routeInfo = SectionMapper.toRouteInfo(part, common)
            val m = part.gis
            // Distance defaults to -1 when the section has no gis data.
            val uicovId = m?.distance ?: -1
            // The primary duration is preferred, and the fallback is used only when it is null.
            // The chosen text is parsed to an Int further down.
            val uicovName = m?.duration ?: m?.fallbackDuration
            val operator = HciUtils.getOrNull(common.operators, m?.operatorIndex)?.let { OperatorMapper.map(it, common) }
            val walkStart = HciUtils.getOrNull(common.locations, m?.startIndex)
            // A missing or out-of-range start index yields an empty LocationInfo rather than
            // failing.
            val start = if (walkStart != null) {
                HciUtils.toLocationInfo(walkStart, common, HciUtils.getOrNull(common.operators, m?.operatorIndex))
            } else {
                LocationInfo()
            }
            val walkEnd = HciUtils.getOrNull(common.locations, m?.endIndex)
            val end = if (walkEnd != null) {
                HciUtils.toLocationInfo(walkEnd, common, HciUtils.getOrNull(common.operators, m?.operatorIndex))
            } else {
                LocationInfo()
            }
            // True only if some remark referenced by the gis data has type A and a code containing
            // "indoor" in any letter case. Without gis data the result is false.
            val indoor = m?.remarkRefs?.any { remarkIndex ->
                val remark = HciUtils.getOrNull(common.remarks, remarkIndex)
                remark != null && remark.type == HciRemarkType.A && remark.code?.contains("indoor", true) == true
            } == true
            val trafficInfo = if (m != null) {
                val builder = TrafficInfo.Builder()
                // Collects TRAF refs from every segment followed by the gis-level refs, and drops
                // any whose index has no traffic message.
                val trafficMessages = (m.segments.flatMap { it.refs } + m.refs)
                    .filter { it.type == HciMessageType.TRAF }
                    .mapNotNull { HciUtils.getOrNull(common.trafficMessages, it.index) }
                for (message in trafficMessages) {
                    val entry = HciUtils.getOrNull(common.trafficEntries, message.entryIndex)
                    if (entry != null) {
                        var item = TrafficEntryMapper.map(entry, common)
                        val profile = message.profile
                        if (profile != null) {
                            // A message-level profile overrides whatever profile the mapped entry
                            // carried.
                            item = item.copy(profile = profile)
                        }
                        builder.entries.add(item)
                    }
                    val icon = HciUtils.getOrNull(common.products, message.productIndex)?.icon?.let { HciUtils.toIcon(it) }
                    val routeSegments = message.route?.let { route ->
                        SectionMapper.toRouteSegments(route, common).map { segment ->
                            val location = if (icon != null) segment.location?.copy(icon = icon) else segment.location
                            RouteSegment(segment.items, location)
                        }
                    }
                    if (routeSegments != null) {
                        // Each message with a route replaces the previous segments, so the last
                        // such message wins. Entries, by contrast, accumulate across all messages.
                        builder.segments = routeSegments
                    }
                }
                // Null is returned when no entry and no segment were found, so an empty
                // TrafficInfo is never built.
                if (builder.entries.isNotEmpty() || builder.segments.isNotEmpty()) {
                    TrafficInfo(builder.segments, builder.entries)
                } else {
                    null
                }
            } else {
                null
            }
            HalfPart(
                operatorName = operator?.name,
                type = type,
                operatorDetails = operator?.details ?: OperatorDetails(),
                start = start,
                end = end,
                stops = sectionStops,
                duration = HciUtils.parseIntOrNull(uicovName),
                distance = uicovId,
                detailsCode = HciUtils.parseIntOrNull(jnyDiff?.code),
                messages = icons,
                routeInfo = routeInfo,
                lineName = jnyDiff?.name,
                direction = part.direction,
                stationNames = dpt,
                isAdditional = part.isAdditional,
                indoor = indoor,
                trafficInfo = trafficInfo
            )
        }
    }

    val calc = hciConnection.calc
    val calcDuration = calc?.duration
    // A missing calc block or price gives -1.0.
    val calcPrice = calc?.price ?: -1.0
    val price = PriceInfo(calcDuration, calcPrice)

    val overview = hciConnection.overview

    // ALC
    val shareable = hciConnection.hasAlternatives
    // Having alternatives takes precedence over being an alternative.
    val alc = if (shareable) {
        AlternativeType.HAS_ALTERNATIVE
    } else if (hciConnection.isAlternative) {
        AlternativeType.IS_ALTERNATIVE
    } else {
        AlternativeType.NO_ALTERNATIVE
    }

    // Tarif
    val fares =
        hciConnection.fareSet?.let { FareMapper.map(it, hciConnection.fareInfo, overview?.text, common) }

    val dateString = hciConnection.date
    // Checked before parsing because parseDate receives the raw date string.
    HciValidation.requireNotNull(dateString)
    val date = HciUtils.parseDate(dateString)

    val occupancy = HciUtils.parseIntOrNull(hciConnection.occupancy)
    val biketrans = hciConnection.bikeTransport
    val delay = when {
        // A negative delay means no delay info. For example, -1 gives null and 3 gives 180.
        hciConnection.delay < 0 -> null
        else -> hciConnection.delay * 60
    }
    val quality = hciConnection.quality ?: 0
    val surcharge =
        HciUtils.toSurcharge(hciConnection.surcharge, protocolLine, systeminfoLine, -1, -1)
    val fareCorrection = hciConnection.fareCorrection.let {
        // An empty fare correction is normalised to null, the same as a missing one.
        if (it.isNullOrEmpty()) null
        else it
    }

    // Ermittle Connection Classe
    val viaOverlayType = when {
        // A lone section of any other type, including a journey, gives UNKNOWN.
        parts.size == 1 -> when (parts.first().type) {
            ConnectionSectionType.BIKE -> ViaOverlayType.BIKEONLY
            ConnectionSectionType.WALK -> ViaOverlayType.WALKONLY
            ConnectionSectionType.TAXI, ConnectionSectionType.TETA, ConnectionSectionType.KISSRIDE -> ViaOverlayType.CARONLY
            else -> ViaOverlayType.UNKNOWN
        }
        // With no sections at all, parts.first() throws NoSuchElementException here.
        parts.first().isFootpath() && parts.last().isFootpath() -> ViaOverlayType.WITHWALK
        else -> {
            // Flags whether the first part is a car-type leg or a bike leg.
            val (p, c_b) = when (parts.first().type) {
                ConnectionSectionType.KISSRIDE, ConnectionSectionType.PARKRIDE, ConnectionSectionType.TAXI, ConnectionSectionType.TETA ->
                    Pair(true, false)
                ConnectionSectionType.BIKE ->
                    Pair(false, true)
                else ->
                    Pair(false, false)
            }
            // The last part can set either flag but never clears one. For example, a BIKE first
            // part and a TAXI last part give p2 true, so the result is WITHCAR: car outranks bike.
            val (p2, c_b2) = when (parts.last().type) {
                ConnectionSectionType.KISSRIDE, ConnectionSectionType.PARKRIDE, ConnectionSectionType.TAXI, ConnectionSectionType.TETA ->
                    Pair(true, c_b)
                ConnectionSectionType.BIKE ->
                    Pair(p, true)
                else ->
                    Pair(p, c_b)
            }
            if (p2) ViaOverlayType.WITHCAR
            else if (c_b2) ViaOverlayType.WITHBIKE
            else ViaOverlayType.WITHWALK
        }
    }
    val prodClass = hciConnection.prodClass ?: -1

    // feasibility
    val tw = when {
        // Only JNY sections count. Any cancelled journey, departure or arrival yields CANCEL, and
        // this is checked before the reachability test.
        sections.any {
            it.type == HciConSectionType.JNY && (it.journey?.isCancelled == true ||
                it.departure?.departureCancelled == true || it.arrival?.arrivalCancelled == true)
        } -> TwState.CANCEL
        // isReachable must be explicitly false. A null value does not make the connection
        // TOO_LATE.
        sections.any { it.type == HciConSectionType.JNY && it.journey?.isReachable == false } -> TwState.TOO_LATE
        else -> TwState.IN_TIME
    }
    // Uses the same code mapping as the per-section reachability, with 1, 2, 4 and 5 recognised.
    val feasibility = when (hciConnection.feasibility) {
        1 -> Feasibility.GUARANTEED
        2 -> Feasibility.REACHABLE
        4 -> Feasibility.UNLIKELY
        5 -> Feasibility.IMPOSSIBLE
        else -> Feasibility.NO_INFO
    }


    // Any other value, including null, maps to NO.
    val wheelChairValue = when (hciConnection.wheelchair) {
        HciWheelchairAccess.FULL -> Accessibility.YES
        HciWheelchairAccess.PARTIAL -> Accessibility.PARTIAL
        else -> Accessibility.NO
    }

    val bikeValue = when (hciConnection.bike) {
        HciBikeCarriage.FULL -> Accessibility.YES
        HciBikeCarriage.PARTIAL -> Accessibility.PARTIAL
        else -> Accessibility.NO
    }
    val kdvRelevant = hciConnection.kdvRelevant
    val remarks = hciConnection.remarks
    val ticketRestrictions = hciConnection.ticketRestrictions
    // Inverts the flag, so a connection is bookable unless booking is disabled.
    val canBook = !hciConnection.bookingDisabled
    val viaStops = hciConnection.viaStops.map { stop ->
        val builder = StopBuilder(stop, common, false)
        // Departure data is applied before arrival data on each via stop before it is built.
        builder.applyDeparture()
        builder.applyArrival()
        builder.build()
    }

    // Return a Connection Object
    return Connection(
        date, parts, occupancy, biketrans, delay, quality, surcharge, price,
        fareCorrection, viaOverlayType, overview?.text, prodClass, tw, alc, feasibility,
        wheelChairValue, bikeValue, fares, kdvRelevant, remarks, ticketRestrictions,
        awaitFirstUpdate, canBook, awaitFirstUpdate, viaStops, delayInfo, realtimeProducts)
}
