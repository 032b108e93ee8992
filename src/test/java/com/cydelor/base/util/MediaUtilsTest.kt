/*
 * Checks TemplateShowTracker's rule for show events. An event goes out only when an item is both
 * loaded and inside the RecyclerView's visible range, and only once per item until reset(). The
 * events are read back from ShadowLog under the main_template_show tag, where they are logged
 * while debug mode is on.
 */
package com.cydelor.base.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MediaUtilsTest {
    /**
     * The resIds run from 1 to 10, so item i has resId i + 1.
     */
    private val items = (1..10).map { TemplateItem(resId = it) }

    @Before
    fun setUp() {
        // Debug mode is turned on so that events are logged. The log is cleared so each test sees
        // only its own events. tearDown turns debug mode off again.
        AppUtils.setDebugMode(true)
        ShadowLog.clear()
    }

    @After
    fun tearDown() {
        AppUtils.setDebugMode(false)
    }

    /** resIds of the template show events sent so far. */
    private fun shown(): List<Int> = ShadowLog.getLogsForTag("main_template_show")
        .map { Regex("resId=(\\d+)").find(it.msg)!!.groupValues[1].toInt() }

    /** A 500px list of 100px rows: rows 0..4 are visible. */
    private fun listShowingFirstFive(): RecyclerView {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = items.size
        }
        // Measured at exactly 300 by 500 px. With 100 px rows, 500 / 100 = 5 rows fit, which are
        // positions 0 to 4.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        )
        // The layout pass gives the layout manager real child positions, so the visible range can
        // be computed.
        list.layout(0, 0, 300, 500)
        return list
    }

    @Test
    fun aVisibleTemplateIsReportedOnceAfterItHasLoaded() {
        val tracker = TemplateShowTracker()
        tracker.items = items
        tracker.recyclerView = listShowingFirstFive()

        tracker.onTemplateLoaded(items[0])
        // Item 0 is loaded but no range has been reported yet, so nothing is sent.
        assertEquals(emptyList<Int>(), shown())

        tracker.reportVisibleRange()
        // Item 0 is now both loaded and visible, so resId 1 is sent.
        assertEquals(listOf(1), shown())

        tracker.onTemplateLoaded(items[1])
        tracker.onTemplateLoaded(items[1])
        // Item 1 is sent as soon as it loads, because it is already in view. The repeated load
        // sends nothing more.
        assertEquals(listOf(1, 2), shown())

        tracker.reportVisibleRange()
        // Both visible loaded items were already sent, so the range sends nothing new.
        assertEquals(listOf(1, 2), shown())

        tracker.reset()
        tracker.reportVisibleRange()
        // reset() forgets what was sent, so both items are sent again in row order: 1, then 2.
        assertEquals(listOf(1, 2, 1, 2), shown())
    }
}
