/*
 * Walks from the launcher to home with the AppWalk helper and taps two of the banner's pages. Page
 * 0 is expected to open the group page listing only that group's templates. Page 1 is expected to
 * open the detail, with the banner's templates handed over through TemplateManager. The walk is
 * stopped after each test.
 */
package com.cydelor.home.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.view.banner.Banner
import com.cydelor.home.R
import com.cydelor.home.detail.DetailVerticalAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import walk.AppWalk

/** The banner on home's AI-art tab, from the launcher by taps: a group item opens its group page, another the detail. */
@RunWith(RobolectricTestRunner::class)
class HomeBannerTest {
    private val walk = AppWalk()

    @After
    fun stop() = walk.stop()

    /** The banner's page [position], once it is laid out. */
    private fun page(position: Int): View {
        // The banner's ViewPager2 keeps its pages in the RecyclerView that is its first child, so
        // the view holder is looked up there once the wait below finds it bound.
        val pages = walk.activity.findViewById<Banner<*, *>>(R.id.banner).getViewPager2()!!.getChildAt(0) as RecyclerView
        walk.waitFor("the banner's page $position") { pages.findViewHolderForAdapterPosition(position) != null }
        return pages.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theBannersGroupItemOpensTheGroupPageAndItsOtherItemTheDetail() {
        walk.startToHome()
        walk.tap("Make video") { page(0) }
        assertTrue(walk.next() is AiPhotoTemplatesActivity)
        val texts = walk.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Portrait", "Classic", "Soft Light")))
        assertFalse(texts.contains("Sunny Day"))

        // Returns to home so the second page can be tapped.
        walk.back()
        walk.tap("Make video") { page(1) }
        assertTrue(walk.next() is DetailVerticalAct)
        assertEquals(listOf(501, 502), TemplateManager.getTemplateList()!!.map { it.resId })
        // The detail starts at 502, the second of the banner's two templates.
        assertEquals(1, TemplateManager.getPosition())
    }
}
