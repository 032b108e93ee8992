/*
 * Checks RatioAdapter in a horizontal RecyclerView wide enough to lay out every ratio. It covers
 * the labels and their order, the selection after a click, and selection by ratio.
 */
package com.cydelor.edit

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.effect.ImageRatio
import com.cydelor.common.utils.DoubleClickUtils
import edit.ui.list.RatioAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RatioAdapterTest {

    @Test
    fun listsTheRatiosAndReportsTheSelection() {
        DoubleClickUtils.clickIntervalMs = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        val adapter = RatioAdapter(ImageRatio.getAllRatios())
        val picked = mutableListOf<ImageRatio>()
        // Each reported click is recorded, so the test can tell clicks apart from selection
        // changes made in code.
        adapter.setOnItemClickListener { picked.add(it) }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        activity.setContentView(list)
        // A 2000 x 200 exact layout fits all five items, so each child index equals its adapter
        // position.
        fun layout() {
            list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 2000, 200)
        }
        layout()

        val texts = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ResourceIds.imageTextLabel).text.toString() }
        assertEquals(listOf("9:16", "3:4", "1:1", "4:3", "16:9"), texts)
        // The first ratio starts selected before any click.
        assertTrue(list.getChildAt(0).isSelected)

        list.getChildAt(2).performClick()
        // Laying out again lets the rows show the new selection before isSelected is checked.
        layout()
        assertEquals(listOf("1:1"), picked.map { it.ratio })
        assertEquals("1:1", adapter.selectedItem.ratio)
        assertTrue(list.getChildAt(2).isSelected)
        assertFalse(list.getChildAt(0).isSelected)

        // Selecting by ratio moves the selection without reporting a click.
        adapter.selectByRatio(ImageRatio.findByRatio("16:9")!!)
        assertEquals("16:9", adapter.selectedItem.ratio)
        // picked still holds only the 1:1 click.
        assertEquals(1, picked.size)
    }
}
