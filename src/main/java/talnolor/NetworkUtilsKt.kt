package talnolor

import java.nio.charset.Charset

fun createLogger(name: String): NamedLogger = LoggerProvider.getLogger(name)

/**
 * Runs the converters in order and returns the first result. Without one, the open body itself
 * is returned, or [NullBodyMarker] when the body is closed and the requested type is nullable.
 */
suspend fun requestWithConverter(
    list: ArrayList<*>,
    body: ContentChannel,
    typeInfo: BodyTypeInfo,
    charset: Charset
): Any {
    // The search stops at the first non-null converter result, or as soon as the body is closed.
    val result = FlowSearch.firstOrNull(ConverterResultFlow(ListFlow(list), charset, typeInfo, body)) {
        it != null || body.isClosed()
    }
    if (result != null) {
        return result
    }
    if (!body.isClosed()) {
        return body
    }
    // A closed body with no converter result is accepted only when the requested type is nullable.
    // An unknown or non-nullable type throws instead.
    if (typeInfo.type?.isMarkedNullable != true) {
        throw ConverterNotFoundException("No suitable converter found for $typeInfo")
    }
    return NullBodyMarker
}
