/*
 * fail always throws IllegalStateException with its message; returning Nothing lets it end
 * expressions.
 */
package app.support

import java.util.concurrent.ConcurrentHashMap

object ErrorHelper {
    private val cache = ConcurrentHashMap<() -> Any, Any>()

    fun fail(message: String = "should not be called"): Nothing {
        throw IllegalStateException(message.toString())
    }
}
