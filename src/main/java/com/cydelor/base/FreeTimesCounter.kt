/*
 * Counts free uses per local day in AppSettings2, under a key made of a fixed prefix and today's
 * date, and reports how many remain against a limit read at construction. incrementDailyCount does
 * nothing for VIP or debug users, and the type aliases and short methods only forward to the two
 * main calls.
 */
package com.cydelor.base

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The other names callers import for this counter. */
typealias FreeTimesManager = FreeTimesCounter
typealias FreeTrialCounter = FreeTimesCounter
typealias QuotaHolder = FreeTimesCounter

/** The daily free-use counter of the AI editors (was AiVideoDailyCounter). */
class FreeTimesCounter {

    /**
     * Read once, so this instance keeps the limit it saw when it was built.
     */
    private val maxDailyTimes = AppSettings2.getAiVideoHugMaxDailyTimes()
    /**
     * Recomputed on each access in the default locale, so a new local day gives a new key and the
     * count for that day starts from whatever is stored under it.
     */
    private val todayKey: String
        get() = KEY_AI_VIDEO + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    fun incrementDailyCount() {
        val settings = AppSettings2
        if (settings.isVipOrDebug(false)) {
            return
        }
        val times = settings.getDailyTimes(todayKey)
        settings.setDailyTimes(todayKey, times + 1)

    }

    fun getRemainingCount(): Int {
        val used = AppSettings2.getDailyTimes(todayKey)
        // No clamping is applied: a limit of 3 with 5 stored uses returns -2.
        return maxDailyTimes - used
    }

    fun consume() = incrementDailyCount()
    fun decrease() = incrementDailyCount()
    fun consumeTime() = incrementDailyCount()
    fun useFreeTime() = incrementDailyCount()
    fun remainTimes() = getRemainingCount()
    fun remaining() = getRemainingCount()
    fun remainingCount() = getRemainingCount()
    fun getRemainTimes() = getRemainingCount()
    fun getRemainingTimes() = getRemainingCount()

    companion object {
        private const val KEY_AI_VIDEO = "_ai_video_hug_"
    }
}
