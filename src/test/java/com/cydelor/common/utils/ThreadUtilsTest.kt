/*
 * Checks ThreadUtils' dimension helpers under the xxhdpi qualifier, where density is 3, so each
 * expected value is a dp figure multiplied or divided by 3.
 */
package com.cydelor.common.utils

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ThreadUtilsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun dimensionsComeFromTheLinkedResourcesAndRoundHalfUp() {
        // 56dp at density 3, read from the material library's resources in the app's apk
        assertEquals(168, ThreadUtils.getDimenPx(context, com.google.android.material.R.dimen.design_fab_size_normal))
        // 4.9 dp is 14.7 px, which rounds to 15. 14 px is about 4.67 dp, which rounds to 5.
        assertEquals(15, ThreadUtils.dpToPx(context, 4.9f))
        assertEquals(5, ThreadUtils.pxToDp(context, 14f))
    }
}
