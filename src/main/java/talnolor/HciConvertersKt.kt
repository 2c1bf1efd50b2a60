/*
 * Converts decoded HCI service responses into the app's own model objects, and parses and formats
 * the service's compact numeric date and time strings. checkResponse uses toServiceError to turn
 * the overall status and the first service result into a RequestError, which it throws. The
 * message, journey, connection-group, polyline, icon and RSS conversions resolve integer
 * references into the shared lists of CommonData or HciResult2. Most lookups go through getOrNull,
 * so a missing or out-of-range reference leaves a field null instead of failing. Required
 * references use getOrThrow, which raises HciConversionException.
 */
package talnolor

import android.content.Context
import android.util.Log

import de.talnolor.data.GeoRect
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration
import de.talnolor.data.request.connection.groups.ConnectionSortMode
import de.talnolor.data.request.connection.groups.RequestConfiguration
import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssChannelImages
import de.talnolor.utils.TalnolorTextUtils

import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Only the first service result's error is inspected. The method returns normally when
 * toServiceError yields null and throws RequestErrorException otherwise.
 */
fun checkResponse(response: HciResponse) {
    val errorMsg = response.serviceResults.firstOrNull()?.error
    val error = toServiceError(response, errorMsg)
    if (error != null) {
        throw RequestErrorException(error)
    }
}

/**
 * A null response gives RESPONSE_EMPTY with neither a status name nor a text. Otherwise the status
 * text of the first service result is rendered from HTML and attached to every error this method
 * builds.
 */
fun toServiceError(response: HciResponse?, errorMsg: ResultStatus?): RequestError? {
    if (response == null) {
        return RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null, null)
    }

    val statusText = response.serviceResults.firstOrNull()?.errorText
    val statusTextSpanned = if (statusText != null) HtmlText.fromHtml(statusText, 0) else null

    // Each overall status maps to a single error code, and CODE_4 and CODE_8 share CGI_FAIL. Any
    // status not listed here makes the whole method return null, meaning no error.
    val type = when (response.status) {
        HciStatus.CODE_1 -> RequestError.ErrorCode.AUTHENTIFICTAION
        HciStatus.CODE_2 -> RequestError.ErrorCode.UNKNOWN
        HciStatus.CODE_3 -> RequestError.ErrorCode.CGI_MEMORY
        HciStatus.CODE_4, HciStatus.CODE_8 -> RequestError.ErrorCode.CGI_FAIL
        HciStatus.CODE_5 -> RequestError.ErrorCode.REQUEST_INVALID
        HciStatus.CODE_6 -> RequestError.ErrorCode.CGI_VERSION
        HciStatus.CODE_7 -> RequestError.ErrorCode.UPDATE_REQUIRED
        HciStatus.CODE_9 -> RequestError.ErrorCode.HAMM
        HciStatus.CODE_10 -> RequestError.ErrorCode.HAMM_LOAD
        HciStatus.CODE_11 -> RequestError.ErrorCode.GRAPH
        // the service result decides the error; its text is the result status
        HciStatus.CODE_12 -> return RequestError(when (errorMsg) {
            // This return leaves the whole method, so a CODE_12 response whose first result is
            // missing or OK counts as no error.
            null, ResultStatus.OK -> return null

            ResultStatus.ERR_2, ResultStatus.ERR_3, ResultStatus.ERR_4, ResultStatus.ERR_5,
            ResultStatus.ERR_6, ResultStatus.ERR_7, ResultStatus.ERR_8 -> RequestError.ErrorCode.REQUEST_INVALID

            ResultStatus.ERR_9 -> RequestError.ErrorCode.CGI_MEMORY

            ResultStatus.ERR_10 -> RequestError.ErrorCode.SOT_EARLY

            ResultStatus.ERR_11 -> RequestError.ErrorCode.SOT_LATE

            ResultStatus.ERR_12, ResultStatus.ERR_13, ResultStatus.ERR_14, ResultStatus.ERR_15, ResultStatus.ERR_16 -> RequestError.ErrorCode.CGI_FAIL

            ResultStatus.ERR_17 -> RequestError.ErrorCode.REQUEST_UNSUPPORTED

            ResultStatus.ERR_18 -> RequestError.ErrorCode.CGI_COMMUNICATION

            ResultStatus.ERR_19 -> RequestError.ErrorCode.SOT_BEFORE_START

            ResultStatus.ERR_20 -> RequestError.ErrorCode.SOT_AFTER_ARRIVAL

            ResultStatus.ERR_21 -> RequestError.ErrorCode.SOT_TRAIN_CANCELLED

            ResultStatus.ERR_22 -> RequestError.ErrorCode.LOCATIONS_TOO_CLOSE

            ResultStatus.ERR_23 -> RequestError.ErrorCode.INVALID_CAPTCHA_TOKEN

            ResultStatus.ERR_24 -> RequestError.ErrorCode.PLANRT_TOO_OLD

            else -> {
                // The match is case-sensitive. A status whose name starts with "H_" becomes the
                // ErrorCode constant of the same name. If no such constant exists, valueOf throws
                // and the code falls back to CGI_FAIL. Names without the prefix become UNKNOWN.
                val enumName = errorMsg.name
                if (enumName.startsWith("H_", false)) {
                    try {
                        RequestError.ErrorCode.valueOf(enumName)
                    } catch (e: Exception) {
                        RequestError.ErrorCode.CGI_FAIL
                    }
                } else {
                    RequestError.ErrorCode.UNKNOWN
                }
            }
        }, errorMsg.toString(), statusTextSpanned)

        else -> return null
    }
    // The second field is the status enum name, for example "CODE_3" together with CGI_MEMORY. In
    // the CODE_12 branch it is the result status text instead.
    return RequestError(type, response.status.name, statusTextSpanned)
}

/**
 * Returns an empty list if either argument is null. Each message tries its references in a fixed
 * order: remark, active HIM entry, traffic entry (TRAF only), ICON type, and finally EXTC. The
 * first one that applies builds the message. If none applies, mapNotNull drops the message. The
 * builder is shared, so the fields set first carry into whichever branch builds.
 */
fun buildMessages(common: CommonData?, list: List<HciMessage>?): List<TalnolorMessage> {
    if (list == null || common == null) return emptyList()

    return list.mapNotNull { message ->
        val builder = TalnolorMessage.Builder().apply {
            priority = message.priority
            color = message.color?.let { toColor(it) }

            // A missing index is stored as -1.
            startIndex = message.startIndex ?: -1
            endIndex = message.endIndex ?: -1

            messageStyle = when (message.style) {
                HciMessageStyle.CRITICAL -> MessageStyle.CRITICAL
                HciMessageStyle.INFO -> MessageStyle.INFO
                HciMessageStyle.ANNOUNCEMENT -> MessageStyle.ANNOUNCEMENT
                else -> MessageStyle.UNKNOWN
            }
            category = message.category
            visible = !message.hidden

            message.tags.forEach { tags.add(it.toString()) }
        }

        // Remark values replace the message's own priority. An area is attached only to REM
        // messages, and a missing icon falls back to the name "empty".
        val obj = getOrNull(common.remarks, message.remarkRef)?.let { remark ->
            builder.apply {
                title = remark.title
                lead = remark.lead
                text = remark.text
                priority = remark.priority
                iconName = getOrNull(common.icons, remark.iconRef)?.name ?: "empty"
                if (message.type == HciMessageType.REM)
                    area = AreaConverter.toArea(getOrNull(common.areas, remark.areaRef), common)
                type = TalnolorMessageType.REMARK
                code = remark.code
            }

            builder.build()
        } ?: run {
            // Inactive HIM entries are skipped, so such a message falls through to the traffic
            // branch.
            getOrNull(common.himMessages, message.himRef)?.takeIf { it.active }?.let { him ->
                builder.apply {
                    title = him.title
                    lead = him.lead
                    text = him.text
                    priority = him.priority
                    iconName = getOrNull(common.icons, him.iconRef)?.name ?: "him"
                    type = TalnolorMessageType.HIM
                }
            }?.build()
        } ?: run {
            val traffic = getOrNull(common.trafficMessages, message.trafficRef)
            // The traffic reference is used only for TRAF messages. Unlike the other branches, a
            // missing icon leaves iconName null.
            if (message.type == HciMessageType.TRAF && traffic != null) {
                builder.apply {
                    title = traffic.title
                    text = traffic.text
                    iconName = getOrNull(common.icons, traffic.iconRef)?.name
                    type = TalnolorMessageType.TRAFFIC
                }.build()
            } else null
        } ?: run {
            // The type is matched by its name string. The message is still built when the icon
            // reference does not resolve, just with a null icon.
            if (message.type.name == "ICON") {
                builder.apply {
                    icon = getOrNull(common.icons, message.iconRef)?.let { toIcon(it, common) }
                    type = TalnolorMessageType.ICON
                }.build()
            } else null
        } ?: if (message.type == HciMessageType.EXTC) {
            builder.apply {
                externalContent = true
                // The area comes from the message's contentRef, not from a remark.
                area = AreaConverter.toArea(getOrNull(common.areas, message.contentRef), common)
                type = TalnolorMessageType.EXTERNAL_CONTENT
            }.build()
        } else null

        obj
    }
}

/**
 * The product reference is required, so getOrThrow raises HciConversionException when productIndex
 * is missing or out of range. The realtime state is fixed to NO_INFO. Child journeys of a group
 * are converted recursively, each with its own JourneyInfo and without the global messages.
 */
fun toMessage(journey: HciJourney, common: CommonData, info: JourneyInfo? = null, globMsgL: List<HciMessage> = emptyList()): Journey {
    val productRef = common.products.getOrThrow(journey.productIndex)

    val product = ProductConverter.toProduct(productRef, common)

    val realtimeState = RealtimeState.NO_INFO

    val name = journey.name

    val sequence = journey.group?.let { group ->
        JourneySequence(group.journeys.map { child ->
            toMessage(child, common, JourneyInfoFactory.create(child, common, id = child.reference))
        }, group.offset, group.count)
    }

    val scheduleInfo = journey.scheduleRef?.let { ScheduleInfo(ScheduleInfo.Type.HCI, it) }
    // scheduleInfo exists for any non-null reference, including an empty one, while hasSchedule is
    // false for both null and empty.
    val hasSchedule = !journey.scheduleRef.isNullOrEmpty()

    val defaultState = HciJourneyState.N
    val hasState = journey.state != defaultState


    val position = journey.coord?.let { toGridPosition(it) }


    // Text references are indexed directly, so an out-of-range reference throws here instead of
    // yielding null.
    val stops = journey.textRefs.map { common.texts[it].value }


    val primaryStyle = LineStyleConverter.toVertexFormat(journey.primaryStyle, common, productRef)
    val secondaryStyle = LineStyleConverter.toVertexFormat(journey.secondaryStyle, common, productRef)

    val details = journey.details?.let { DetailConverter.toDetails(it, common) }

    val journeyMessages = journey.messages
    // Global messages come first in the resulting message order.
    val messages = buildMessages(common, globMsgL + journeyMessages)

    return Journey(product, realtimeState, null, name, sequence, hasState, scheduleInfo, hasSchedule, info, position, stops, secondaryStyle, primaryStyle, details ?: emptyList(), messages)
}

fun toIcon(icon: ProviderRef, common: CommonData): Facility {
    return IconConverter.toIcon(icon, null, common)
}

/**
 * For the start text, the start stop's value is preferred over the end stop's, and for the end
 * text the reverse. The result is null when neither is present.
 */
fun getPreferredText(section: HciSection, atStart: Boolean): String? {
    val start = section.start
    val end = section.end

    if (atStart) {
        return start?.startText ?: end?.startText
    } else {
        return end?.endText ?: start?.endText
    }
}

/**
 * Converts a group and all its nested groups recursively. aggregatedRequests is shared across the
 * whole tree and collects each request id once, in first-seen order. The enabled flag of the first
 * occurrence is kept. The group's own list keeps every occurrence of an id.
 */
fun toConnectionGroup(
    group: HciConnectionGroup,
    result: HciResult2,
    iconList: List<ProviderRef>,
    aggregatedRequests: LinkedHashMap<String, RequestConfiguration>
): ConnectionGroupConfiguration {

    val requests = mutableListOf<String>()
    group.requests.forEach {
        if (!aggregatedRequests.containsKey(it.id)) {
            aggregatedRequests[it.id] = RequestConfiguration(it.id, it.enabled)
        }
        requests.add(it.id)
    }

    val groupCriterion = ConnectionSortMode(group.scoring.toSortCriterion())

    val criteria = group.sortModes.map {
        ConnectionSortMode(
            scoringType = it.scoring.toSortCriterion(),
            reverse = it.label,
            productName = getOrNull(result.common?.icons, it.iconRef)?.name
        )
    }

    val subGroups = group.groups.map {
        toConnectionGroup(it, result, iconList, aggregatedRequests)
    }

    return ConnectionGroupConfiguration(
        name = group.name,
        maxElements = group.description,
        longName = getOrNull(iconList, group.iconRef)?.name,
        preSelected = false,
        preselectedMax = group.preselected,
        requests = requests,
        criterion = groupCriterion,
        criteria = criteria,
        maxTypes = group.maxTypes ?: 0,
        groups = subGroups,
        useContraProducts = group.info
    )
}

/**
 * A missing width becomes 0, and only DOT yields a dotted stroke. A missing icon reference is
 * passed as -1, which getOrNull turns into a null icon.
 */
fun toPolylineStyle(polyline: HciPolyline, common: CommonData, productRef: ProductRef): VertexFormat {
    return VertexFormat(
            strokeWidth = polyline.width ?: 0,
            strokeStyle = when (polyline.style) {
                HciLineStyle.DOT -> LineStyle.DOTTED
                else -> LineStyle.SOLID
            },
            fillColor = polyline.fillColor?.let { toColor(it) },
            strokeColor = polyline.strokeColor?.let { toColor(it) },
            fillProductProfile = IconConverter.toProductIcon(getOrNull(common.icons, polyline.fillIconRef ?: -1), productRef, 4),
            strokeProductProfile = IconConverter.toProductIcon(getOrNull(common.icons, polyline.strokeIconRef ?: -1), productRef, 4)
    )
}


/**
 * The when has no else branch, so it must cover every SortScoring constant. A new constant will
 * not compile until it is mapped here.
 */
fun SortScoring.toSortCriterion(): SortCriterion = when (this) {
    SortScoring.DT -> SortCriterion.TIME_DEPARTURE
    SortScoring.AT -> SortCriterion.TIME_ARRIVAL
    SortScoring.TI -> SortCriterion.DURATION
    SortScoring.CO -> SortCriterion.PRICE
    SortScoring.CF -> SortCriterion.COMFORT
    SortScoring.UT -> SortCriterion.USEABLE_TIME
    SortScoring.PT -> SortCriterion.TIME_AUTO
    SortScoring.CO_2 -> SortCriterion.CO_2
    SortScoring.OC -> SortCriterion.OCCUPATION
    SortScoring.CAL -> SortCriterion.CALORIES
}

/**
 * The alpha percentage is scaled to 0–255 with truncating integer division. For example, 50 gives
 * 50*255/100 = 127 and 100 gives 255.
 */
fun toColor(color: HciColor): ColorValue {
    val transparent = color.alphaPercent * 255 / 100
    return ColorValue(red = color.red, green = color.green, blue = color.blue, alpha = transparent)
}


/**
 * Does nothing when the result has no RSS data or channels. Positions are 1-based in server order,
 * and missing names, descriptions, icons or images become empty strings before RssChannelStore
 * persists the list.
 */
fun saveRssChannels(result: HciResult2, context: Context) {
    result.rssData?.channels?.mapIndexed { index, channel ->
        RssChannel(
            TalnolorTextUtils.nullToEmpty(channel.name),
            TalnolorTextUtils.nullToEmpty(channel.description),
            TalnolorTextUtils.nullToEmpty(getOrNull(result.common?.texts, channel.iconRef)?.value),
            null,
            channel.url,
            channel.id,
            null,
            0L,
            index + 1,
            RssChannelImages(null, null, TalnolorTextUtils.nullToEmpty(getOrNull(result.common?.texts, channel.imageRef)?.value))
        )
    }?.let {
        RssChannelStore.storeRssChannels(it, context)
    }
}

fun toGeoRect(rect: GeoRect): DayDifference {
    return DayDifference(rect.lowerLeft.toCoord(), rect.upperRight.toCoord())

}

/**
 * Produces the ISO local date with its dashes removed, in the form yyyyMMdd.
 */
fun formatIsoDate(dateTime: DateTime): String {
    return DateTimeFormatter.ISO_LOCAL_DATE.format(dateTime.value).replace("-", "")
}

/**
 * Returns six zero-padded digits, hhmmss. With withoutSeconds set, the last two digits are 00, so
 * 9:05:30 gives "090500". Locale.US keeps ASCII digits.
 */
fun formatTime(dateTime: DateTime, withoutSeconds: Boolean): String {

    val hours = dateTime.get(11)
    val minutes = dateTime.get(12)
    val seconds = if (withoutSeconds) 0 else dateTime.get(13)
    return java.lang.String.format(Locale.US, "%02d%02d%02d", hours, minutes, seconds)
}


/**
 * When dateTime lies on a later day than basetime, the two-digit day difference is prefixed. For
 * example, one day later at 08:15:00 gives "01081500". Same-day or earlier times get no prefix.
 */
fun formatTimeOffset(dateTime: DateTime, basetime: DateTime, withoutSeconds: Boolean): String {
    val timeFormatted = formatTime(dateTime, withoutSeconds)
    return if (dateTime.dayNumber() - basetime.dayNumber() > 0) {
        java.lang.String.format(
            Locale.US, "%02d%s", dateTime.dayNumber() - basetime.dayNumber(), timeFormatted
        )
    } else timeFormatted

}

/**
 * Reads "baim" from the primary or secondary values as chosen by the option. A null option or a
 * missing value gives false. Any other string than "notBarrierfree" counts as barrier-free.
 */
fun isBarrierFree(rp: ActiveConnectionHolder, option: AccessibilityOption?): Boolean {
    val value = if (option != null) {
        if (option.primary) rp.getPrimary("baim") as String? else rp.getSecondary("baim") as String?
    } else {
        null
    }
    return value != null && value != "notBarrierfree"
}

/**
 * Returns null for a null list, a null, negative or too-large index, and also for a stored null
 * element.
 */
fun <T> getOrNull(list: List<T>?, index: Int?): T? {
    return if (list != null && index != null && index >= 0 && index < list.size) {
        list[index]
    } else null
}

/**
 * Also throws when the element at a valid index is null.
 */
fun <T> List<T>.getOrThrow(index: Int?): T {
    return getOrNull(this, index) ?: throw HciConversionException("List item at index $index not found.")
}

fun formatWithDefaultFormat(time: LocalTimeValue): String {
    // A new format is created on every call.
    val format = LocalTimeValue.createFormat(TalnolorTimeFormatBuilder(true))
    return format.format(time)
}

fun GridPosition.toCoord(): ViewSpec = ViewSpec(x, y)

fun toGridPosition(coord: ViewSpec): GridPosition = GridPosition(coord.lat, coord.lng)

/**
 * This method parses an int talnolor-date (yyyymmdd) into a date
 *
 * @param date input
 * @return parsed date
 */
fun parseDate(date: String): LocalDate2 {
    // A non-numeric string makes parseInt throw, and the error is rethrown as
    // HciConversionException. Month and day are not range-checked here. With six digits, the
    // leftover after two divisions by 100 is a two-digit year.
    try {
        var c = Integer.parseInt(date)
        val day = c % 100
        c /= 100
        val month = c % 100
        c /= 100
        // two-digit years belong to the 2000s
        return LocalDate2(if (c < 100) c + 2000 else c, month, day)
    } catch (e: Exception) {
        throw HciConversionException(e, "Error parsing date string $date")
    }
}

/**
 * Zero-pads to yyyyMMdd, which parseDate reads back unchanged for four-digit years.
 */
fun formatDate(day: LocalDate2): String {
    val year = day.date.year.toString().padStart(4, '0')
    val localDate = day.date
    return year + localDate.monthValue.toString().padStart(2, '0') + localDate.dayOfMonth.toString().padStart(2, '0')
}

// falls back to a date at time 0 if the date is missing or cannot be parsed
fun parseDateOrDefault(date: String?): DateTime {
    var dateTime: DateTime? = null
    if (date != null) {
        try {
            // Only HciConversionException is caught, so any other exception from DateTimes.ofDate
            // propagates.
            dateTime = DateTimes.ofDate(parseDate(date))
        } catch (e: HciConversionException) {
            Log.i("HciUtils", "${HciConversionException::class.java} on converting date '$date'", e)
        }
    }
    return dateTime ?: DateTime(0).apply { setTimeMillis(0L) }
}

// falls back to a date at time 0 if date or time are missing or cannot be parsed
fun parseDateTimeOrDefault(date: String?, time: String?): DateTime {
    var dateTime: DateTime? = null
    // Both values must be non-null here, even though parseDateTimePair accepts a null time.
    if (time != null && date != null) {
        try {
            dateTime = DateTimes.ofDateTime(parseDateTimePair(date, time))
        } catch (e: HciException) {
            Log.i("HciUtils", "${e.javaClass} on converting date '$date', time '$time'", e)
        }
    }
    return dateTime ?: DateTime(0).apply { setTimeMillis(0L) }
}

/**
 * Converts a date and time string into a local date time.
 *
 * @param date given date
 * @param time given time
 * @return time-date
 */
fun parseDateTimePair(date: String, time: String?): LocalDateTime2 {
    val parsedDate = parseDate(date)
    // A null time is passed through to combine as null.
    val parsedTime = time?.let { parseTime(it) }
    val dateTime = DateTimeConverter.combine(parsedDate, parsedTime)
    return dateTime
}

/**
 * This method parses an int talnolor-time (ddhhmmss, days optional) into a time
 */
fun parseTime(time: String): LocalTime2 {
    try {
        var c = Integer.parseInt(time)
        // A negative value yields null, and the !! then throws. The catch rewraps that error, so
        // negative times fail like malformed ones. As an example, "1023045" splits into seconds
        // 45, minutes 30, hours 2 and day 1.
        val parsed = if (c < 0) {
            null
        } else {
            val seconds = c % 100
            c /= 100
            val minutes = c % 100
            c /= 100
            val hours = c % 100
            c /= 100
            val day = c
            LocalTime2(day, hours, minutes, seconds)
        }
        return parsed!!
    } catch (e: Exception) {
        throw HciConversionException(e, "Error parsing time string $time")
    }
}

/**
 * A null or empty string gives null. Using the same layout as parseTime, "1023045" gives 1*86400 +
 * 2*3600 + 30*60 + 45 = 95445 seconds.
 */
fun parseTimeSeconds(time: String?): Int? {
    if (time == null || time.isEmpty()) {
        return null
    }
    try {
        val c = Integer.parseInt(time)
        val duration = (c / 10000) % 100
        val minutes = (c / 100) % 100
        val seconds = c % 100
        val days = c / 1000000
        return days * 24 * 60 * 60 + duration * 60 * 60 + minutes * 60 + seconds
    } catch (e: Exception) {
        throw HciConversionException(e, "Error parsing time string $time")
    }
}

fun toValidityPeriod(validity: HciValidity?, begin: String?, end: String?, fromIndex: Int, toIndex: Int): ValidityPeriod {
    // Each date that is present must parse, otherwise HciConversionException propagates. The day
    // flags are built only when both dates and a bitmask exist, and otherwise stay null.
    val from = begin?.let { parseDate(it) }
    val until = end?.let { parseDate(it) }
    var days: BooleanArray? = null
    if (from != null && until != null) {
        val binaryCode = validity?.bitmask

        if (binaryCode != null) {
            val bitsPerCharacter = 4
            // The radix is 2 shl 3 = 16, so each character is one hex digit holding four days. A
            // non-hex character makes digitToInt throw.
            val binaryCodeBits = List(binaryCode.length) { i ->
                binaryCode[i].digitToInt(2 shl bitsPerCharacter - 1)
            }

            // the length of the resulting validity period is at most the length specified by the
            // from and until dates or the binary length in hexadecimal representation multiplied
            // by the number of bits per character (4)
            val numDays = minOf(binaryCodeBits.size * bitsPerCharacter, LocalDates.daysBetween(from, until) + 1)

            // Bits are read most significant first, so day 0 is the top bit of the first
            // character. For example, "A" (1010) marks days 0 and 2 as valid.
            days = BooleanArray(numDays) {
                val bitIndex = it / bitsPerCharacter
                val characterBit = it % bitsPerCharacter
                binaryCodeBits[bitIndex] and (0x1 shl (bitsPerCharacter - 1 - characterBit)) != 0
            }
        }


    }
    // Joins name and description with ", ". Either one appears alone when the other is missing,
    // and the result is empty when both are missing or validity is null.
    val description = buildString {
        if (validity?.name != null) {
            append(validity.name)
        }
        if (validity?.description != null) {
            if (validity.name != null) {
                append(", ")
            }
            append(validity.description)
        }
    }
    return ValidityPeriod(from, until, days, description, fromIndex, toIndex)
}
