/*
 * Returns a suspend lambda that picks a parser matching the type of the first service response's
 * result, validates it, and builds a ConnectionResult. A scroll result without a group config is
 * stored as one group, and its sort orders are computed here. Every other result takes its groups,
 * sortings and sort values from the response's group config through ConnectionResult.Builder. Both
 * paths convert the messages and scroll contexts from the parser.
 */
package talnolor

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the connection result from the first service response of [response].
 */
internal fun parseResult(response: HciResponse): suspend CoroutineScope.() -> ConnectionResult = {
    val serviceResult = response.serviceResponses.firstOrNull()?.result
    val parser: ConnectionResultParser? = when (serviceResult) {
        is HciConnQueryResult -> ConnQueryResultParser(serviceResult)
        is HciConnScrollResult -> ConnScrollResultParser(serviceResult)
        is HciConnResult -> ConnResultParser(serviceResult)
        else -> null
    }
    ResultValidator.validate(parser)
    parser!!
    if (serviceResult is HciConnScrollResult && parser.groupConfig() == null) {
        // Connections are created in the parser's order, one per index.
        val connections = parser.connections().indices.map { ResultConnectionFactory.create(parser, it) }
        val messages = HciConverters.toMessages(parser.common(), parser.messageRefs())
        val searchParams = ConnectionSearchParamsMapper.map(parser)
        val scrollContextBackward = parser.scrollContextBackward()
        val scrollContextForward = parser.scrollContextForward()
        // An ungrouped scroll result always starts out sorted by departure time.
        val initialSortType = ConnectionSortType.TIME_DEPARTURE
        // associateBy keeps the last connection for a duplicate key.
        val connectionsByKey = connections.associateBy { it.key }
        // Maps each sort type to a ranking value per connection key. The value is the negative of
        // primary shifted left by 32 bits plus a time, which is the arrival time for every type
        // except TIME_DEPARTURE. For example, primary 2 and time 100 give -(8589934592 + 100) =
        // -8589934692.
        val sortOrders = listOf(
            ConnectionSortType.TIME_DEPARTURE,
            ConnectionSortType.TIME_ARRIVAL,
            ConnectionSortType.DURATION,
            ConnectionSortType.COMFORT
        ).associateWith { sortType ->
            connections.associateBy({ it.key }) { connection ->
                if (connection.conId == "MASTERCON-0") {
                    // This connection id always gets rank 0, whatever the sort type.
                    0L
                } else {
                    // primary ranking value, selected by the ordinal of the sort type
                    val primary = when (sortType.ordinal) {
                        0 -> ConnectionResult.timeOf(connection, false)
                        1 -> ConnectionResult.timeOf(connection, true)
                        3 -> connection.duration ?: 0
                        5 -> connection.comfortLevel
                        else -> 0
                    }
                    -((primary.toLong() shl 32) + ConnectionResult.timeOf(connection, sortType != ConnectionSortType.TIME_DEPARTURE))
                }
            }
        }
        // the ungrouped result is stored as a single group with the key "_"
        ConnectionResult(
            connectionsByKey,
            mapOf("_" to sortOrders),
            mapOf("_" to initialSortType),
            emptyMap(),
            messages,
            searchParams,
            scrollContextBackward,
            scrollContextForward,
            false
        )
    } else {
        // A grouped result, or any result that is not a scroll result, collects its parts in the
        // builder.
        val builder = ConnectionResult.Builder()
        builder.searchParams = ConnectionSearchParamsMapper.map(parser)
        val connections = parser.connections().indices.map { ResultConnectionFactory.create(parser, it) }
        // the sub groups come first, followed by the top level groups
        val groups = parser.groupConfig()?.groups?.let { groups -> groups.flatMap { it.subGroups } + groups }
        // groups is null when the parser has no group config. The result then has only messages,
        // scroll contexts and attributes.
        if (groups != null) {
            for (group in groups) {
                // Each group stores its default sort type, and each of its sortings stores one map
                // from connection key to sort value.
                builder.groupSortTypes[group.groupId] = HciConverters.toSortType(group.sortMode)
                for (sorting in group.sortings) {
                    val sortType = HciConverters.toSortType(sorting.sortMode)
                    for (entry in sorting.entries) {
                        for (index in entry.connectionIndices) {
                            // An index outside the connection list is skipped, not treated as an
                            // error.
                            val connection = HciConverters.getOrNull(connections, index.toInt()) ?: continue
                            // A connection listed in several groups or sortings is stored only
                            // once, under its key.
                            builder.connections[connection.key] = connection
                            // LinkedHashMap keeps the entries in the order the response lists
                            // them.
                            builder.groupSortings.getOrPut(group.groupId) { LinkedHashMap() }
                                .getOrPut(sortType) { LinkedHashMap() }[connection.key] = entry.sortValue
                        }
                    }
                }
                // A group's messages start with the refs of its sub groups, followed by its own
                // refs.
                val groupMessageRefs = group.subGroups.flatMap { it.messageRefs } + group.messageRefs
                builder.groupMessages[group.groupId] = HciConverters.toMessages(parser.common(), groupMessageRefs)
            }
        }
        builder.messages = HciConverters.toMessages(parser.common(), parser.messageRefs())
        builder.scrollContextForward = parser.scrollContextForward()
        builder.scrollContextBackward = parser.scrollContextBackward()
        // Attributes are taken from the common data only on this path. The ungrouped path never
        // sets them.
        builder.attributes = ResultAttributeConverter.fromCommon(parser.common())
        ConnectionResult(
            builder.connections,
            builder.groupSortings,
            builder.groupSortTypes,
            builder.groupMessages,
            builder.messages,
            builder.searchParams,
            builder.scrollContextBackward,
            builder.scrollContextForward,
            false,
            builder.attributes
        )
    }
}
