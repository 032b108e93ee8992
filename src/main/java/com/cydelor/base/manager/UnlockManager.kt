package com.cydelor.base.manager

import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.TemplateItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Unlocks for users without VIP: the template unlocked by a rewarded ad (and where that unlock
 * came from), and the free uses of VIP templates a day, counted in AppSettings2's daily times.
 */
object UnlockManager {
    /** Free uses of VIP templates a non-VIP user gets each day. */
    const val FREE_VIP_TEMPLATE_TIMES_PER_DAY = 1

    private const val DAILY_TIMES_PREFIX = "vip_template_free_"

    private var unlockedTemplate: TemplateItem? = null
    private var unlockSource: String? = null

    @JvmStatic fun hasUnlockedTemplate(): Boolean = unlockedTemplate != null
    @JvmStatic fun getUnlockedTemplate(): TemplateItem? = unlockedTemplate
    @JvmStatic fun setUnlockedTemplate(item: TemplateItem?) { unlockedTemplate = item }
    @JvmStatic fun getUnlockSource(): String? = unlockSource
    @JvmStatic fun setUnlockSource(source: String?) { unlockSource = source }

    /** True when [item] is the template a rewarded ad unlocked. */
    @JvmStatic
    fun isUnlocked(item: TemplateItem?): Boolean =
        item != null && unlockedTemplate?.resId == item.resId

    /** Free uses of VIP templates left today. */
    @JvmStatic
    fun freeTimesLeft(): Int =
        (FREE_VIP_TEMPLATE_TIMES_PER_DAY - AppSettings2.getDailyTimes(todayKey())).coerceAtLeast(0)

    /**
     * Whether a VIP template may be used for free today. With [peek] false a free use is taken
     * when one is left; with [peek] true nothing is counted.
     */
    @JvmStatic
    fun canUnlock(peek: Boolean): Boolean {
        if (freeTimesLeft() <= 0) return false
        if (!peek) {
            val key = todayKey()
            AppSettings2.setDailyTimes(key, AppSettings2.getDailyTimes(key) + 1)
        }
        return true
    }

    private fun todayKey(): String =
        DAILY_TIMES_PREFIX + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
