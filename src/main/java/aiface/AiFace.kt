package aiface

/**
 * Process-wide settings of the AI SDK. [cp] is the channel sent with every AI request; when it is
 * null the callers send the app's package name instead.
 */
object AiFace {
    @JvmStatic
    var cp: String? = null
}
