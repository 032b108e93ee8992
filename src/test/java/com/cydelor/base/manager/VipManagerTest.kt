/*
 * Starting from freshly initialised storage, isVip reads false until setVip(true) records a
 * purchase.
 */
package com.cydelor.base.manager

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cydelor.storagesdk.StorageSdk
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipManagerTest {
    @Test
    fun notVipUntilAPurchaseIsRecorded() {
        StorageSdk.init(ApplicationProvider.getApplicationContext<Application>())
        assertFalse(VipManager.isVip(false))
        VipManager.setVip(true)
        assertTrue(VipManager.isVip(false))
    }
}
