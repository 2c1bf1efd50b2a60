/*
 * Turns HCI location records into Location objects, resolving the integer indices each record
 * carries against the shared tables in CommonData (info items, products, floors, templates, nested
 * locations). collectLocations gathers records from search results and passes each through
 * fromHciLocation, which calls mergeLocation on a blank Location. mergeLocation also overlays a
 * record onto an existing Location, keeping that location's values wherever the record has none.
 * It recurses for children and main masts. Validity entries are built the same way from the
 * location entries of a result's common data.
 */
package talnolor

import java.util.Vector

object LocationConverter {

    /**
     * Merging into a default Location with keepName false means the name always comes from the
     * record, and every field the record leaves empty takes Location()'s default.
     */
    fun fromHciLocation(
        location: HciLocation,
        common: CommonData?,
    ): Location = mergeLocation(
        location,
        common,
        Location(),
        false,
    )

    /**
     * Returns an empty vector for a null response or empty results. Only results with status OK
     * contribute, and only the three shown result types. Null location lists are skipped, and so
     * is any location without a viewSpec.
     */
    fun collectLocations(
        response: HciResponse?,
        keepAll: Boolean,
    ): Vector<Location> {
        val output = Vector<Location>()
        val results = response?.results ?: return output
        if (results.isEmpty()) return output

        // Results of a geo position search are sorted by their sort order afterwards
        var hasGeoPosResult = false
        // The sequence is lazy, so hasGeoPosResult is only set while the loop below consumes it.
        // The sort check therefore has to stay after that loop.
        val sources = results
            .asSequence()
            .filter { it.status == ResultStatus.OK }
            .flatMap { result ->
                when (val inner = result.result) {
                    is HciServiceResultLocMatch -> sequenceOf(inner.match.locations to inner.common)
                    is LocGeoPosResult -> {
                        hasGeoPosResult = true
                        sequenceOf(inner.locL to inner.common)
                    }
                    is LocSearchResult -> sequenceOf(inner.locations to inner.common)
                    else -> emptySequence()
                }
            }
            .filter { (locations, _) -> locations != null }
            .flatMap { (locations, common) ->
                locations!!
                    .asSequence()
                    .filter { it.viewSpec != null }
                    .map { fromHciLocation(it, common) }
            }

        for (location in sources) {
            // Without keepAll the first location with a given name wins, by linear search: names
            // A, B, A give A, B.
            if (keepAll || output.none { it.name == location.name }) {
                output.add(location)
            }
        }

        // Kotlin's sortWith is stable, so locations with equal sortOrder keep their collected
        // order.
        if (hasGeoPosResult) {
            if (output.size > 1) {
                output.sortWith(LocationComparator())
            }
        }
        return output
    }

    /**
     * Entries without an id are dropped. A null or unrecognised validity code counts as VALID, and
     * a null common yields an empty list.
     */
    fun buildValidityEntries(common: CommonData?): List<ValidityEntry> {
        return common?.locationEntries.orEmpty().mapNotNull { entry ->
            val id = entry.id ?: return@mapNotNull null
            val state = when (entry.validityCode) {
                ValidityCode.UP -> ValidityState.UPDATE
                ValidityCode.BR -> ValidityState.BROKEN
                ValidityCode.VA -> ValidityState.VALID
                else -> ValidityState.VALID
            }
            val location = entry.location?.let { fromHciLocation(it, common) }
            ValidityEntry(id, state, location)
        }
    }

    /**
     * Only these three payload types carry common data; any other payload, or a null result, gives
     * an empty list.
     */
    fun validityEntriesOf(result: HciResult2?): List<ValidityEntry> {
        val payload = result?.result
        val common = when (payload) {
            is LocDetailsResult -> payload.common
            is ContextResultB -> payload.common
            is HciServiceResultStationBoard -> payload.common
            else -> null
        }
        return buildValidityEntries(common)
    }

    /**
     * Each output field starts from the given location and is replaced only where the record
     * supplies a value. refId, barrierFree and extraData always come from the given location.
     * keepName true keeps the existing name instead of the record's.
     */
    fun mergeLocation(
        hciLocation: HciLocation,
        common: CommonData?,
        location: Location,
        keepName: Boolean,
    ): Location {
        var name = location.name
        var lid = location.refId
        var needBarrierFree = location.barrierFree
        var extraData = location.extraData

        if (!keepName) {
            // A null record name becomes an empty string, not the old name.
            name = hciLocation.name.orEmpty()
        }

        val extraText = hciLocation.nameSuffix
        // With no numberId the existing sortOrder is kept.
        val sortOrder = hciLocation.numberId?.toInt() ?: location.sortOrder
        // Any other type, including null, maps to UNKNOWN.
        val mType = when (hciLocation.type) {
            LocationType.A -> LocationKind.ADDRESS
            LocationType.P -> LocationKind.POI
            LocationType.C -> LocationKind.COORDINATE
            LocationType.S -> LocationKind.STATION
            LocationType.HL -> LocationKind.HAILING_POINT
            LocationType.MCP -> LocationKind.MCP
            else -> LocationKind.UNKNOWN
        }

        val productTextIdChain = hciLocation.extraText
        var floorInfo = location.floorInfo
        val viewSpec = hciLocation.viewSpec
        // A viewSpec supplies the grid position and may rebuild floor info. Without one, the
        // existing coord and floorInfo stay.
        val grid = if (viewSpec != null) {
            val spatial = GridPosition(viewSpec.x, viewSpec.y)
            var key: FloorInfo? = null
            val rawFloors = viewSpec.viewAlternatives

            // Floor, level and space indices are read straight from the common tables, without the
            // elementOrNull lookup used further down.
            val floorLevels = if (common == null) {
                emptyList()
            } else {
                rawFloors.map { alternative ->
                    val floorMeta = common.floorMetas[alternative.floorIndex]
                    val levels = alternative.levels.map { level ->
                        val viewLevel = common.viewLevels[level.levelIndex]
                        val cells = level.cells.map { cell ->
                            val viewSpace = common.viewSpaces[cell.spaceIndex]
                            // Coordinate systems become format codes: HAFASGEO 0, PLANAR 1, WGS_84
                            // 2, anything else -1.
                            val spaceFormat = when (viewSpace.coordType) {
                                CoordSystem.HAFASGEO -> 0
                                CoordSystem.PLANAR -> 1
                                CoordSystem.WGS_84 -> 2
                                else -> -1
                            }
                            FloorCellInfo(
                                viewSpace.id,
                                viewSpace.number,
                                viewSpace.name,
                                viewSpace.description,
                                spaceFormat,
                                floorMeta.number,
                                viewLevel.number,
                                floorMeta.id,
                                viewLevel.id,
                            )
                        }
                        FloorGroupInfo(
                            viewLevel.id,
                            viewLevel.number,
                            viewLevel.name,
                            cells,
                            floorMeta.number,
                        )
                    }
                    FloorLevelInfo(
                        floorMeta.id,
                        floorMeta.number,
                        floorMeta.name,
                        levels,
                    )
                }
            }

            val resolvedFloors = floorLevels.ifEmpty { emptyList() }
            // An empty list of view alternatives leaves the existing floorInfo in place.
            if (resolvedFloors.isNotEmpty()) {
                key = FloorInfo(resolvedFloors)
            }
            val resolvedFloor = key

            if (resolvedFloor != null) {
                floorInfo = resolvedFloor
            }
            spatial
        } else {
            location.coord
        }

        val needAbbrField = hciLocation.flags == LocationFlag.M
        // A mask of 0 counts as absent: bits 0 keep location.productMask, bits 5 give MapMask(5).
        val productCodes = hciLocation.productMaskBits.takeIf { it != 0 }?.let { MapMask(it) }
            ?: location.productMask
        val selectable = hciLocation.selectable

        var priceList = location.provider
        var optionalIds = location.facility
        var additionalParams = location.infoTexts
        var geoContext = location.subtitle
        var mapPoints = location.messages
        var trafficEntries = location.products
        var attributesList = location.dataGrids
        var patchExperiment = location.interAppUrl
        var standPoint = location.mainMast
        var iarPackage = location.markerStyleId
        var pinMarker = location.imageRef
        var watchArea = location.serviceAreaId

        // Without common data none of the following fields change from the given location.
        if (common != null) {
            val evalList = hciLocation.infoIndices.map { index -> common.infoItems[index] }
            val paramItems = mutableListOf<InfoText>()

            for (item in evalList) {
                when (item.type) {
                    InfoTextType.I -> {
                        paramItems += InfoText(item.code, item.text)
                    }

                    InfoTextType.W -> {
                        geoContext = item.shortText?.takeIf { it.isNotEmpty() } ?: geoContext
                    }

                    else -> Unit
                }
                additionalParams = paramItems
            }
            mapPoints = buildMessages(common, hciLocation.messageRefs)
            // A W item reached through a message ref takes precedence over the subtitle found from
            // info indices. Only the first matching ref counts.
            geoContext = hciLocation.messageRefs
                .asSequence()
                .map { messageRef -> elementOrNull(common.infoItems, messageRef.infoIndex) }
                .firstOrNull { it != null && it.type == InfoTextType.W && it.shortText?.isNotEmpty() == true }
                ?.shortText ?: geoContext

            // An empty index list keeps the existing products.
            if (hciLocation.productIndices.isNotEmpty()) {
                trafficEntries = hciLocation.productIndices
                    .map { index -> common.productRefs[index] }
                    .map { ProductConverter.toProduct(it, common) }
            }

            elementOrNull(common.providerRefs, hciLocation.providerIndex)?.let { iconRef ->
                optionalIds = toIcon(iconRef, common)
            }

            val availableLevels = hciLocation.gridRows
            // Grids are rebuilt only when the existing location has no grid keyed OH or S.
            // Otherwise its dataGrids are kept whatever the record holds.
            if (availableLevels.isNotEmpty()
                && location.dataGrids.none { grid -> grid.key == "OH" }
                && location.dataGrids.none { grid -> grid.key == "S" }
            ) {
                attributesList = availableLevels.map { gridData ->
                    val grid = DataGrid(
                        gridData.type.toString(),
                        gridData.rowCount,
                        gridData.columnCount,
                        gridData.title,
                    )
                    for (cell in gridData.cells) {
                        // A cell shows the text of its last non-negative info index: indices 3,
                        // -1, 7, -1 give item 7. Cells with none stay untouched.
                        val lastInfoIndex = cell.infoIndices.lastOrNull { it >= 0 } ?: continue
                        val textItem = common.infoItems[lastInfoIndex]
                        val rowIndex = cell.row
                        val columnIndex = cell.column
                        // Positions outside the grid's cell array are skipped rather than written.
                        if (rowIndex !in grid.cells.indices || columnIndex !in grid.cells[rowIndex].indices) {
                            continue
                        }
                        grid.cells[rowIndex][columnIndex] = textItem.text
                    }
                    grid
                }
            }

            val locationProvider = hciLocation.locationProvider
            if (locationProvider != null) {
                val area = locationProvider.area
                // Each provider field replaces the old value only when present.
                pinMarker = if (area != null) AreaConverter.toImageRef(area, common) else pinMarker
                locationProvider.provider?.let { priceList = it }
                patchExperiment = locationProvider.interAppUrl ?: patchExperiment
            }

            if (!hciLocation.isMainMastSet) {
                val mainMastIndex = hciLocation.mainMastIndex
                // The main mast is converted recursively, and only when the index lies within
                // common.locations.
                if (mainMastIndex != null && mainMastIndex in common.locations.indices) {
                    standPoint = fromHciLocation(common.locations[mainMastIndex], common)
                }
            }
            // The marker style id comes from markerTemplateKey. The style type below comes from
            // markerTemplateIndex.
            elementOrNull(common.markerTemplates, hciLocation.markerTemplateKey)
                ?.templateId
                ?.let { iarPackage = it }
        }

        var what = location.children
        if (hciLocation.children.isNotEmpty()) {
            // Children convert recursively with the same common data; an empty list keeps the
            // existing children.
            what = hciLocation.children.map { fromHciLocation(it, common) }
        }
        val linkedService = hciLocation.isGroup
        var serviceCosts = location.coverage
        val linkedService2 = hciLocation.linkedService
        if (linkedService2 != null) {
            // A linked service rebuilds coverage; without one, the existing coverage stays.
            serviceCosts = NetworkConverter.toCoverage(
                linkedService2,
                hciLocation.networkNumber,
                null,
                common,
            )
        }

        val templateParts = hciLocation.templateId
        val templateName = elementOrNull(common?.markerTemplates, hciLocation.markerTemplateIndex)
            ?.templateId
        // Only these three template ids produce a marker style; any other id, or none, leaves
        // mapMarkerStyle null.
        val moduleType = when (templateName) {
            "TPL_DEF_BOOKEE" -> MapMarkerStyle.Type.BOOKEE
            "TPL_DEF_PLACE" -> MapMarkerStyle.Type.STATION
            "TPL_DEF_POI" -> MapMarkerStyle.Type.POI
            else -> null
        }
        var mapMarkerStyle: MapMarkerStyle? = null
        if (moduleType != null) {
            val attrs = mutableMapOf<String, String>()
            // Only the listed codes with non-null text enter the attributes. A code met again
            // overwrites its earlier text.
            for (index in hciLocation.infoIndices) {
                val info = elementOrNull(common?.infoItems, index) ?: continue
                val key = info.code ?: continue
                when (key) {
                    "BT",
                    "OP",
                    "TE",
                    "WW",
                    "MA",
                    "AVAILABLE_SLOTS_CHARGER",
                    "AVAILABLE_SLOTS",
                    "CURRENTLY_AVAILABLE_BOOKEES",
                    "CHARGE_LEVEL",
                    "SLOT_COUNT",
                    "SLOT_COUNT_CHARGER",
                    "PRICING_DESCRIPTION",
                    "EXPECTED_RANGE_IN_METER",
                    "IMAGE_LINK",
                        -> info.text?.let { attrs[key] = it }
                }
            }
            mapMarkerStyle = MapMarkerStyle(moduleType, attrs)
        }

        val hciLocations = elementOrNull(common?.markerTemplates, hciLocation.markerTemplateIndex)?.displayMode
        // HIDE and COL collapse, INT and EXP expand. With no template, the marker is collapsed.
        val markerBehavior = hciLocations?.let { behavior ->
            when (behavior) {
                MapDisplayType.HIDE,
                MapDisplayType.COL,
                    -> MapDisplayMode.COLLAPSED

                MapDisplayType.INT,
                MapDisplayType.EXP,
                    -> MapDisplayMode.EXPANDED
            }
        } ?: MapDisplayMode.COLLAPSED

        val prioLineId = hciLocation.extras
        // The first extra whose service area type reads GEO_SVCAREA sets the area id; otherwise
        // the existing id stays.
        val serviceArea = prioLineId
            .mapNotNull { it.serviceArea }
            .firstOrNull { service -> "GEO_SVCAREA" == service.type.toString() }
        watchArea = serviceArea?.id ?: watchArea

        // Arguments are positional, so their order must match Location's constructor parameters.
        val staticLocation = Location(
            name,
            mType,
            grid,
            productTextIdChain,
            priceList,
            sortOrder,
            extraText,
            needAbbrField,
            optionalIds,
            productCodes,
            lid,
            additionalParams,
            patchExperiment,
            geoContext,
            attributesList,
            mapPoints,
            standPoint,
            selectable,
            serviceCosts,
            pinMarker,
            templateParts,
            mapMarkerStyle,
            markerBehavior,
            iarPackage,
            linkedService,
            needBarrierFree,
            trafficEntries,
            what,
            floorInfo,
            watchArea,
        )
        return staticLocation.also {
            // extraData is not a constructor argument here, so it is copied onto the new object
            // afterwards.
            it.extraData = extraData
        }
    }

    /**
     * Orders locations by ascending sortOrder using compareValues.
     */
    private class LocationComparator : Comparator<Location> {
        override fun compare(
            location: Location,
            location2: Location,
        ): Int = compareValues(location.sortOrder, location2.sortOrder)
    }
}
