package com.cydelor.base.util

import java.util.Calendar

/**
 * Date helpers on epoch milliseconds, in the device's time zone.
 */
object DateUtil {
    /** True when both times fall on the same calendar day. */
    @JvmStatic
    fun isSameDay(timeMillis1: Long, timeMillis2: Long): Boolean {
        val first = Calendar.getInstance().apply { timeInMillis = timeMillis1 }
        val second = Calendar.getInstance().apply { timeInMillis = timeMillis2 }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
