/*
 * Checks how CtrlTransBean.createDisplay picks a display object from the bean's type, using the
 * application context Robolectric supplies. One bean is taken through no type and then three type
 * constants in turn, so each assertion sees the text set before the first type.
 */
package com.cydelor.common.ui.bean

import androidx.test.core.app.ApplicationProvider
import display.BitmapDisplay
import display.ColorTextBitmap
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CtrlTransBeanTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun eachTypeGetsItsDisplayAndYearOrNoTypeGetsNone() {
        val bean = CtrlTransBean()
        assertNull(bean.createDisplay(context))
        // The text is set once and kept for every later type.
        bean.text = "10:30pm"
        bean.type = CtrlTransBean.TYPE_TIME_HOUR_MINUTES
        assertTrue(bean.createDisplay(context) is BitmapDisplay)
        bean.type = CtrlTransBean.TYPE_TIME_WEEK
        assertTrue(bean.createDisplay(context) is ColorTextBitmap)
        bean.type = CtrlTransBean.TYPE_TIME_YEAR
        assertNull(bean.createDisplay(context))
    }
}
