/*
 * Response hook that collects the request URL attribute, the body as raw bytes and the headers as
 * a map from name to values. It passes these together as one RequestLog to the observer.
 */
package talnolor

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.d
import java.time.Clock
import kotlin.reflect.typeOf

class RequestLogger(private val requestSink: RequestObserver) : suspend (HttpResponse) -> Unit {
    override suspend fun invoke(response: HttpResponse) {
        val url = response.d().H().e(RequestAttributes.urlKey)
        val bodyType = typeOf<ByteArray>()
        // The body is received as ByteArray using type info built from the reified typeOf.
        val responseBody = response.Q().a(TypeInfos.create(KTypes.javaType(bodyType), ByteArray::class, bodyType)) as ByteArray
        // associate keeps the last value for any repeated header name.
        val headers = (response.a().a() as Iterable<Map.Entry<String, List<String>>>).associate { (key, values) -> key to values }
        TimeDifference(Clock.systemUTC().instant()).epochMillis()
        val requestLog = RequestLog(
            requestUrl = url,
            responseHeaders = headers,
            responseBody = responseBody
        )
        requestSink.onResponse(requestLog)
    }
}
