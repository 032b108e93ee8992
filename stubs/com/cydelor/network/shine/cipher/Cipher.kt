// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: optional body encryption hook.
package com.cydelor.network.shine.cipher

/**
 * Applied to a request's text body before it is sent and to the response text before it is parsed.
 * Implementations need a no-argument constructor; the SDK creates them from their class.
 */
interface Cipher {
    fun encrypt(plain: String): String
    fun decrypt(encrypted: String): String
}
