// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: the one exception every failed request ends in.
package com.cydelor.network.shine.exception

/**
 * [code] is the HTTP status, the body's own code when the envelope says failure, or -1 when the
 * request never got an answer (I/O error, bad URL, unparsable body).
 */
class RequestException(
    val code: Int,
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause) {
    override fun toString(): String = "RequestException(code=$code, message=$message)"
}
