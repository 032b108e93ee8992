/*
 * A ViewPager of category cards built in code from a bean list, each with a Glide icon and the
 * group name. Once a music pager is bound, each page change here moves that pager to the same
 * index. MusicListViewPager does the reverse, and the currentItem check on both sides stops the
 * two from echoing each other. Call setData before paging, bind after the music pager exists, and
 * release to drop the link.
 */
package com.cydelor.edit.cloudmusic

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.cydelor.base.bean.MusicCateBean

/**
 * The cloud music screen's category cards (Favorites, then one per group). Turning a card turns
 * the bound music pager to the same page.
 */
class MusicCategoryViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    /**
     * Null entries are allowed; their card shows no icon and empty text.
     */
    private var categories: List<MusicCateBean?> = emptyList()
    private var musicPager: ViewPager? = null

    private val pageListener = object : SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Skipping when the page already matches prevents a loop with the music pager's own
            // listener.
            musicPager?.let { if (it.currentItem != position) it.currentItem = position }
        }
    }

    fun bindMusicPager(pager: ViewPager) {
        musicPager = pager
        addOnPageChangeListener(pageListener)
    }

    fun prevPage() {
        // Stays on the first card instead of going below 0.
        if (currentItem > 0) currentItem -= 1
    }

    fun nextPage() {
        // With an empty list the bound is -1, so it never moves.
        if (currentItem < categories.size - 1) currentItem += 1
    }

    fun setData(list: List<MusicCateBean?>) {
        categories = list
        // Each call installs a fresh adapter, so all pages are rebuilt.
        adapter = object : PagerAdapter() {
            override fun getCount(): Int = categories.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val bean = categories[position]
                val card = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                }
                val icon = ImageView(context)
                // No URL means no load, and the icon stays blank.
                if (!bean?.iconUrl.isNullOrEmpty()) Glide.with(icon).load(bean?.iconUrl).into(icon)
                // dp to pixels, e.g. 72 at density 3.0 gives 216 px.
                val size = (ICON_SIZE_DP * resources.displayMetrics.density).toInt()
                card.addView(icon, LinearLayout.LayoutParams(size, size))
                card.addView(TextView(context).apply { text = bean?.defaultGroupName; setTextColor(Color.WHITE) })
                container.addView(card)
                return card
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // The view returned by instantiateItem is the page key, so it is the view removed
                // here.
                container.removeView(obj as View)
            }
        }
    }

    fun release() {
        // Unhooks the listener and the other pager so neither pager is kept alive by this one.
        removeOnPageChangeListener(pageListener)
        musicPager = null
    }

    private companion object {
        /** Leaves room for the name under the icon in the 120dp strip. */
        const val ICON_SIZE_DP = 72
    }
}
