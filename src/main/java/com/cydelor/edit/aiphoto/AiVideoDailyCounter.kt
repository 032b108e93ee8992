package com.cydelor.edit.aiphoto

import com.cydelor.base.AppSettings2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AiVideoDailyCounter {

    private val maxDailyTimes = AppSettings2.aiVideoHugMaxDailyTimes
    /**
     * The key includes the local date, so each calendar day keeps its own count.
     */
    private val todayKey: String
        get() = KEY_AI_VIDEO + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    fun incrementDailyCount() {
        val settings = AppSettings2
        // VIP or debug users are never counted.
        if (settings.isVipOrDebug(false)) {
            return
        }
        val times = settings.getDailyTimes(todayKey)
        settings.setDailyTimes(todayKey, times + 1)

    }

    /**
     * Not clamped: the result goes negative when used exceeds maxDailyTimes, which is read once at
     * construction.
     */
    fun getRemainingCount(): Int {
        val used = AppSettings2.getDailyTimes(todayKey)
        val remain = maxDailyTimes - used
        return remain
    }

    companion object {
        private const val KEY_AI_VIDEO = "_ai_video_hug_"
    }
}
