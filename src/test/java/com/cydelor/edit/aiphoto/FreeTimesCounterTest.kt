/*
 * Checks the shared daily free-use count: a configured limit counts down with each use,
 * FreeTimesCounter and FreeTimesManager read and write one count, and uses made as VIP leave it
 * unchanged.
 */
package com.cydelor.edit.aiphoto

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.FreeTimesManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AI editors' daily free uses: the configured limit counts down; VIP uses are not counted. */
@RunWith(RobolectricTestRunner::class)
class FreeTimesCounterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        AppSettings2.setVip(false)
    }

    @After
    fun stop() = AppSettings2.setVip(false)

    @Test
    fun theDailyLimitCountsDownToNone() {
        // Limit 2: consume leaves 1, then FreeTimesManager().decrease leaves 0.
        AppSettings2.setAiVideoHugMaxDailyTimes(2)
        val counter = FreeTimesCounter()
        assertEquals(2, counter.remainingCount())
        counter.consume()
        assertEquals(1, counter.getRemainTimes())
        // Another host's name for the same counter shares the same count.
        FreeTimesManager().decrease()
        assertEquals(0, counter.remainTimes())
        // A new instance also reads 0, so the count is kept outside any one instance.
        assertEquals(0, FreeTimesCounter().getRemainingTimes())
    }

    @Test
    fun vipUsesAreNotCounted() {
        AppSettings2.setAiVideoHugMaxDailyTimes(3)
        // VIP is set before the counter is made and before the uses are taken.
        AppSettings2.setVip(true)
        val counter = FreeTimesCounter()
        counter.consume()
        counter.useFreeTime()
        // Both uses were ignored, so the full 3 remain.
        assertEquals(3, counter.remaining())
    }
}
