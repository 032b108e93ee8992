// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: response parser contract.
package com.cydelor.network.shine.parser

import java.lang.reflect.Type

/**
 * Turns a response's text into the requested type. Implementations need a no-argument
 * constructor; the SDK creates them from their class.
 */
interface Parser {
    fun <T> parse(body: String, type: Type): T
}
