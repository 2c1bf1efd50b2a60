/*
 * Holds the shared parameters of a journey search and turns them into a canonical text form that
 * drives equality, hashing and flag-masked comparisons. Extra named parameters live in the
 * immutable extras map, and every read or write of them goes through ParamUtils against the
 * ParamTable from createParamTable(), which applies conditions, defaults and dependent values.
 * Subclasses supply the product filter, the parameter table, extra locations and copy
 * construction. A Builder can be seeded from an existing instance or from a key/value map whose
 * keys match the lines that serialize writes, and parseRequest picks the concrete builder from
 * that map.
 */
package talnolor

import de.talnolor.data.ProductFilter
import de.talnolor.utils.ByteArrayTools
import de.talnolor.utils.DateTimeUtils
import java.util.TreeMap

/**
 * Base class to hold generic search/journey request parameters.
 */
abstract class JourneyRequestParams(val startLocation: Location? = null, requestTime: DateTime? = null, val departure: Boolean = true, products: MapMask? = null, val journey: Journey? = null, val referenceStop: JourneyStop? = null) {
    /**
     * A missing time stays null (meaning "now") while the config flag is on, which is its default;
     * otherwise the current time is fixed at construction.
     */
    val requestTime = if (requestTime != null) requestTime else if (AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) null else DateTimeUtils.nowAsSystemDateTime()

    /**
     * Keeps only an explicitly chosen mask, so serialize and the Builder can tell it apart from
     * the filter's default.
     */
    val productsField: MapMask? = products
    var extras: Map<String, Any?> = emptyMap()

    abstract fun getProductFilter(): ProductFilter

    val products: MapMask get() = productsField ?: defaultProducts()

    /**
     * ORs the masks of the options flagged as default; a filter with no such options yields
     * MapMask.EMPTY.
     */
    fun defaultProducts(): MapMask {
        return getProductFilter().options.fold(MapMask.EMPTY) { mask, option -> mask.or(if (option.isDefault) option.toMapMask() else MapMask.EMPTY) }
    }

    open fun createParamTable(): ParamTable {
        return ParamTable(0)
    }

    /**
     * Creates a new JourneyRequestParams instance by adding / replacing the given [locations].
     */
    abstract fun withLocations(locations: Map<String, Location>): JourneyRequestParams

    fun withParam(value: Any, key: String): JourneyRequestParams {
        // Works on a copy of extras, so this instance is left unchanged, and it lets dependent
        // parameters follow the new value.
        return withParamMap(ParamUtils.putValue(key, value, true, extras.toMutableMap(), createParamTable()))
    }

    abstract fun withParamMap(paramMap: Map<String, Any?>): JourneyRequestParams

    @Suppress("UNCHECKED_CAST")
    open fun toParamMap(flags: Int): LinkedHashMap<String, Any?> {
        val paramMap = LinkedHashMap<String, Any?>()
        if (flags and HASH_NO_LOCATIONS == 0) {
            if (startLocation != null) {
                paramMap["startLocation"] = startLocation
            }
        }
        return paramMap
    }

    abstract class Builder<RP : JourneyRequestParams, B : Builder<RP, B>>(requestParams: RP?) {
        private val paramTable: ParamTable = requestParams?.createParamTable() ?: ParamTable(0)
        /**
         * A copy of the source's extras, so setParam never changes the instance it was seeded
         * from.
         */
        private var params: MutableMap<String, Any?> = requestParams?.extras?.toMutableMap() ?: mutableMapOf()
        var startLocation: Location? = requestParams?.startLocation
        var departure: Boolean = requestParams?.departure ?: true
        var requestTime: DateTime? = requestParams?.requestTime
        /**
         * Copies the explicit mask, not the products getter, so a default selection stays implicit
         * after rebuilding.
         */
        var products: MapMask? = requestParams?.productsField

        fun applyMap(map: Map<String, String>): B {
            startLocation = RequestParamsSerializer.parseLocation(map["startLocation"])
            // Any value other than "0", including a missing key, means departure.
            departure = map["bdepart"] != "0"
            val reqTimeStr = map["requestTime"]
            // The time is read as epoch milliseconds; text that is missing or not numeric leaves
            // requestTime null.
            val reqTime = reqTimeStr?.toLongOrNull()
            requestTime = reqTime?.let { DateTimeConverter.toDateTime(TimeDifference.fromEpochMilliseconds(it), TimeZoneHolder.currentSystemDefault()) }
            products = map["productsField"]?.takeIf { it.isNotEmpty() }?.let { MapMask.parse(it) }
            val journeyString = map["journey"]
            val referenceStopString = map["referenceStop"]
            if (journeyString != null && referenceStopString != null) {
                // The decoded values are not kept by this builder.
                RequestParamsSerializer.json.decode(JourneyJsonSerializer, journeyString)
                RequestParamsSerializer.json.decode(JourneyStop.serializer(), referenceStopString)
            }
            for (pEntry in map) {
                // The first two characters are the type prefix written by serialize ("S>", "I>" or
                // "B>"). Entries without such a prefix are skipped by the branches below.
                val key = pEntry.key.substring(2)
                val version = map["version"]
                version?.toInt()
                if (pEntry.key.startsWith("S>", false)) {
                    setParam(pEntry.value, key)
                } else if (pEntry.key.startsWith("I>", false)) {
                    // An "I>" entry whose value is not a number throws NumberFormatException here.
                    setParam(pEntry.value.toInt(), key)
                } else if (pEntry.key.startsWith("B>", false)) {
                    setParam(pEntry.value.toBoolean(), key)
                }
            }
            @Suppress("UNCHECKED_CAST")
            return this as B
        }

        open fun getParamTable(): ParamTable {
            return paramTable
        }

        fun requestTime(requestTime: DateTime?) {
            this.requestTime = requestTime
        }

        fun departure(departure: Boolean) {
            this.departure = departure
        }

        fun setParam(value: Any?, key: String) {
            // Dependencies are not applied here, so each value from the map is stored as given.
            params = ParamUtils.putValue(key, value, false, params, getParamTable())
        }

        fun startLocation(startLocation: Location?) {
            this.startLocation = startLocation
        }

        abstract fun build(): RP
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getParam(key: String): T? {
        // Returns null for an unknown key, an unmet condition, a value that was never set or a
        // value that is not a T.
        return ParamUtils.getValue(key, false, createParamTable(), extras) as? T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getParamOrDefault(key: String): T? {
        // Same as getParam, except an unset value falls back to the table's default.
        return ParamUtils.getValue(key, true, createParamTable(), extras) as? T
    }

    fun getBooleanParam(key: String): Boolean {
        // A missing or non-Boolean value counts as false.
        return getParamOrDefault<Boolean>(key) == true
    }

    fun equalsForFlags(other: JourneyRequestParams?, flags: Int): Boolean {
        // Two requests are equal under these flags when their serialized strings match; a null
        // other is never equal.
        return other != null && serialize(flags) == other.serialize(flags)
    }

    /**
     * Uses flag 0, so all fields are compared. hashCode uses the same string, so equal objects
     * hash alike.
     */
    final override fun equals(other: Any?): Boolean {
        return other is JourneyRequestParams && serialize(0) == other.serialize(0)
    }

    final override fun hashCode(): Int {
        return hashForFlags(0)
    }

    fun getOriginCoordinates(): DateTime? {
        // Joins the journey's stop date with the reference stop's arrival time. The result is null
        // when either value is missing.
        val referenceStopTime = referenceStop?.arrivalTime
        val referenceDate = journey?.stops?.date
        return if (referenceStopTime != null && referenceDate != null) TimeConverter.withTime(referenceDate, referenceStopTime) else null
    }

    fun getDestinationCoordinates(): DateTime? {
        // Uses the reference stop's departure time and otherwise works like getOriginCoordinates.
        val referenceStopTime = referenceStop?.departureTime
        val referenceDate = journey?.stops?.date
        return if (referenceStopTime != null && referenceDate != null) TimeConverter.withTime(referenceDate, referenceStopTime) else null
    }

    fun getJourneyId(): String? {
        return journey?.handle?.id
    }

    fun hashForFlags(flags: Int): Int {
        return serialize(flags).hashCode()
    }

    fun hasValidLocations(): Boolean {
        for (value in toParamMap(0).values) {
            val location = value as Location
            // A location that has a main location is judged by that main location.
            if (!(location.mainLocation ?: location).isValid) {
                return false
            }
        }
        return true
    }

    /**
     * Returns a String version for hashing. If flags contain [HASH_NO_LOCATIONS], locations
     * are ignored. If flags contain [HASH_TIME_WITHOUT_SECONDS], only the minute of the day is
     * kept for the request time.
     */
    open fun serialize(flags: Int): String {
        // The lines use the "key=value" format and key names that Builder.applyMap reads back.
        val ret = StringBuilder("version=5\n")
        for ((key, value) in toParamMap(flags)) {
            ret.append(key).append("=").append(RequestParamsSerializer.serializeLocation(value as Location, flags and HASH_LOCATION_INFOS != 0)).append("\n")
        }
        if (flags and HASH_PARAMS_ONLY != 0) {
            return ret.toString()
        }
        // HASH_NO_DATE_TIME is 3, so both bits are required. Flags 1 still write the time,
        // truncated; flags 3 omit it.
        if (flags and HASH_NO_DATE_TIME != HASH_NO_DATE_TIME) {
            if (requestTime != null) {
                var timeMillis = DateTimeConverter.toInstant(requestTime, TimeZoneHolder.currentSystemDefault()).toEpochMilliseconds()
                if (flags and HASH_TIME_WITHOUT_SECONDS != 0) {
                    // Keeps only the minute of the UTC day, for example 90,061,000 ms → 1501 min →
                    // 61 → 3,660,000.
                    timeMillis = timeMillis / 60000 % 1440 * 60000
                }
                ret.append("requestTime=").append(timeMillis).append("\n")
            }
        }
        if (flags and HASH_NO_DEPARTURE == 0) {
            ret.append("bdepart=").append(if (departure) "1" else "0").append("\n")
        }
        if (flags and HASH_NO_PRODUCTS == 0) {
            // A mask equal to the filter's default is left out, so an explicit default and no
            // choice serialize the same.
            if (productsField != null && productsField != defaultProducts()) {
                ret.append("productsField=").append(productsField.toString()).append("\n")
            }
        }
        if (journey != null && referenceStop != null) {
            ret.append("journey=").append(JsonCodec.Default.encode(Journey.serializer(), journey)).append("\nreferenceStop=").append(JsonCodec.Default.encode(JourneyStop.serializer(), referenceStop)).append("\n")
        }
        // A TreeMap sorts the keys, so equal extras always produce the same text whatever their
        // insertion order.
        val params = TreeMap(extras)
        for (key in createParamTable().conditionalKeys.value) {
            // Conditional parameters whose condition does not hold are dropped, so stale values
            // cannot change equality.
            if (!ParamUtils.isSatisfied(createParamTable(), key, extras)) {
                params.remove(key)
            }
        }
        for (key in createParamTable().alwaysSerializedKeys.value) {
            if (!params.containsKey(key)) {
                // Keys that must always appear get their table default when unset; this expects
                // every listed key to exist in the table.
                params[key] = createParamTable().get(key)!!.defaultValue()
            }
        }
        for (e in params) {
            val isParamKeyInt = e.value is Int
            val isParamKeyBoolean = e.value is Boolean
            // The type prefix lets applyMap restore Int and Boolean values; every other type is
            // written as a String.
            ret.append(if (isParamKeyInt) 'I' else if (isParamKeyBoolean) 'B' else 'S').append('>').append(e.key).append("=").append(e.value).append("\n")
        }
        return ret.toString()
    }

    object ParamUtils {

        fun matchesCondition(param: Param, table: ParamTable, requestParam: Map<String, Any?>): Boolean {
            // A parameter with no condition always matches. Otherwise the condition key's value,
            // with its default applied, must equal the required value, and null never matches.
            val condition = param.condition() ?: return true
            val value = getValue(condition.key, true, table, requestParam) ?: return false
            return value == condition.value
        }

        fun isSatisfied(table: ParamTable, paramKey: String, requestParam: Map<String, Any?>): Boolean {
            val param = table[paramKey]
            return param != null && matchesCondition(param, table, requestParam)
        }

        fun getValue(paramKey: String, useDefault: Boolean, table: ParamTable, requestParam: Map<String, Any?>): Any? {
            val param = table[paramKey]
            // Unknown keys and parameters whose condition fails read as null, even when a value is
            // stored.
            if (param == null || !matchesCondition(param, table, requestParam)) {
                return null
            }
            val value = requestParam[paramKey]
            return if (value != null) value else if (useDefault) param.defaultValue() else null
        }

        /**
         * Stores [value] in [requestParam] and returns that same map.
         */
        fun putValue(paramKey: String, value: Any?, withDependencies: Boolean, requestParam: MutableMap<String, Any?>, table: ParamTable): MutableMap<String, Any?> {
            val param = table[paramKey]
            // The map is returned unchanged for an unknown key, a value the parameter rejects, or
            // a value equal to the current effective one, including its default.
            if (param == null || !param.accepts(value) || value == getValue(paramKey, true, table, requestParam)) {
                return requestParam
            }
            // A value equal to the default is removed rather than stored, so extras holds only
            // non-default entries.
            if (param.defaultValue() != null && param.defaultValue() == value) {
                requestParam.remove(paramKey)
            } else {
                requestParam[paramKey] = value
            }
            if (withDependencies && isSatisfied(table, paramKey, requestParam)) {
                val value2 = getValue(paramKey, true, table, requestParam)!!
                val dependees = param.dependencies()
                // At most one dependency is applied: the first whose trigger equals the new value,
                // whose target is active and whose target value differs. It is set recursively, so
                // its own dependencies follow.
                for (dep in dependees) {
                    if (dep.triggerValue == value2 && isSatisfied(table, dep.key, requestParam)) {
                        val value3 = dep.value
                        val curValueNewReqParam = getValue(dep.key, true, table, requestParam)
                        if (value3 != curValueNewReqParam) {
                            putValue(dep.key, value3, true, requestParam, table)
                            break
                        }
                    }
                }
            }
            return requestParam
        }

        /**
         * Parses a serialized request
         */
        fun parseRequest(request: String): JourneyRequestParams? {
            // Returns null when the string cannot be read as a map.
            val map = ByteArrayTools.stringToMap(request) ?: return null
            val type = map["type"]?.toIntOrNull()
            // Type 0 or 1 chooses the class directly. Otherwise the class name in the map is
            // looked up, and an unknown name gives null.
            val clazz = when (type) {
                0 -> ActiveConnectionHolder::class.java
                1 -> SecondaryRequestParams::class.java
                else -> {
                    val requestParamClassname = map["requestParamClass"]
                    if (requestParamClassname != null) try {
                        Class.forName(requestParamClassname)
                    } catch (e: ClassNotFoundException) {
                        null
                    } else null
                }
            }

            // Only these two classes have builders here, so any other class leads to a null
            // result.
            val builder = when (clazz) {
                ActiveConnectionHolder::class.java -> ActiveConnectionHolder.Builder(null)
                SecondaryRequestParams::class.java -> SecondaryRequestParams.Builder(null)
                else -> null
            }?.applyMap(map)
            return builder?.build()
        }
    }

    companion object {

        // Flags for serialize()
        const val HASH_TIME_WITHOUT_SECONDS = 1

        const val HASH_NO_DATE_TIME = 3

        const val HASH_NO_DEPARTURE = 4

        const val HASH_NO_PRODUCTS = 0x20

        const val HASH_LOCATION_INFOS = 0x80

        const val HASH_NO_LOCATIONS = 0x100

        const val HASH_PARAMS_ONLY = 0x200

    }
}
