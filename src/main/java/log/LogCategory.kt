package log

/**
 * Categories of the ad SDK log lines.
 */
object LogCategory {
    const val LOADER = "loader"
    const val SCENE = "scene"
    const val CHANNEL = "channel"

    @JvmStatic
    fun loader(): String = LOADER

    @JvmStatic
    fun scene(): String = SCENE

    @JvmStatic
    fun channel(): String = CHANNEL
}
