package log

import android.util.Log

/**
 * The ad SDK's logger: every line carries its tag, category (module) and slot id.
 * Lines are written only while enabled (the settings screen's "Plutus log" switch turns it on).
 */
class AdLogger(@Volatile var enabled: Boolean = true) {

    companion object {
        const val MODULE_ID = "Plutus"

        /** The module id of the SDK's loader lines. */
        @JvmStatic
        fun moduleId(): String = LogCategory.loader()
    }

    private fun line(category: String, slotId: Int, msg: String) = "[$category][slot:$slotId] $msg"

    fun debug(tag: String, category: String, slotId: Int, msg: String) {
        if (enabled) Log.d(tag, line(category, slotId, msg))
    }

    fun info(tag: String, category: String, slotId: Int, msg: String) {
        if (enabled) Log.i(tag, line(category, slotId, msg))
    }

    fun i(tag: String, category: String, slotId: Int, msg: String) = info(tag, category, slotId, msg)

    /** Notable events (a load starts or succeeds): always written at info level. */
    fun notice(tag: String, category: String, slotId: Int, msg: String) {
        if (enabled) Log.i(tag, line(category, slotId, msg))
    }

    fun error(tag: String, category: String, slotId: Int, msg: String) {
        if (enabled) Log.e(tag, line(category, slotId, msg))
    }
}
