/*
 * Counts a response as successful for status codes 200 through 299 inclusive.
 */
package talnolor

fun HttpResponse.isSuccessful() = statusCode in 200..299
