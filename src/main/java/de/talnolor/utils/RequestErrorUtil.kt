/*
 * Extensions that convert throwables and error codes into RequestError values or Result failures,
 * and build a message resource key from a RequestError.
 */
package de.talnolor.utils

import talnolor.RequestError
import talnolor.RequestErrorException

fun RequestError.getMessageIdentifierForRequestError(): String {
    // Only SERVER_CONNECTION_ERROR appends its detail, giving
    // "haf_error_code_SERVER_CONNECTION_ERROR_" plus the detail.
    val serverDetail = if (this.errorCode == RequestError.ErrorCode.SERVER_CONNECTION_ERROR)
        "_" + this.detail else ""
    return "haf_error_code_" + this.errorCode.name + serverDetail
}

@JvmOverloads
fun Throwable.toRequestError(
    fallbackMessage: String = this.localizedMessage ?: "",
    fallbackErrorCode: RequestError.ErrorCode = RequestError.ErrorCode.CGI_FAIL,
): RequestError {
    // A RequestErrorException passes its error through unchanged; any other throwable gets the
    // fallback code and message.
    return if (this is RequestErrorException) {
        this.requestError
    } else {
        RequestError(fallbackErrorCode, fallbackMessage, null)
    }
}

fun <T> RequestError.toFailure(): Result<T>? {
    // NONE means no failure, so null is returned.
    return if (this.errorCode != RequestError.ErrorCode.NONE) {
        Result.failure(RequestErrorException(this))
    } else {
        null
    }
}

fun <T> RequestError.ErrorCode.toFailure(): Result<T> {
    return Result.failure(RequestErrorException(this, null))
}
