/*
 * Checks DoubleClickUtils.isFastClickWithin, whose answer depends on an earlier call kept in
 * static state, so the call order matters. A zero window returns true, and a 60-second window
 * right after it returns false, twice.
 */
package com.cydelor.common.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoubleClickUtilsTest {
    @Test
    fun aClickInsideTheWindowIsRefusedAndTheWindowIsNotRestarted() {
        assertTrue(DoubleClickUtils.isFastClickWithin(0))
        assertFalse(DoubleClickUtils.isFastClickWithin(60_000))
        assertFalse(DoubleClickUtils.isFastClickWithin(60_000))
        assertTrue(DoubleClickUtils.isFastClickWithin(0))
    }
}
