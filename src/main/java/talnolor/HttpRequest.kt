/*
 * Carries one HTTP request: id, timeout, method, URL, multi-valued headers and optional body.
 */
package talnolor

class HttpRequest(
    val requestId: String,
    val timeoutMillis: Long,
    val method: String,
    val url: String,
    val headers: Map<String, List<String>>,
    val body: ByteArray?,
)
