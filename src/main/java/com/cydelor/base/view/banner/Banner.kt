package com.cydelor.base.view.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import banner.BaseBannerAdapter
import listener.ItemClickListener
import listener.PageChangeListener

/**
 * A horizontal pager banner over a ViewPager2: one page per item of its adapter, optional gallery
 * look (neighbouring pages peek in at the sides), and auto-loop that moves to the next page every
 * [LOOP_INTERVAL_MS] while started, wrapping from the last page to the first.
 */
class Banner<T, A : BaseBannerAdapter<T, *>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    companion object {
        const val LOOP_INTERVAL_MS = 3000L
    }

    private val viewPager = ViewPager2(context)
    private var bannerAdapter: A? = null
    private var itemClickListener: ItemClickListener<T>? = null
    private var autoLoop = false
    private var started = false
    private val loopHandler = Handler(Looper.getMainLooper())
    private val pageListeners = mutableListOf<PageChangeListener>()

    private val loopTask = object : Runnable {
        override fun run() {
            val count = bannerAdapter?.realCount ?: 0
            if (!started || !autoLoop || count <= 1) return
            viewPager.setCurrentItem((viewPager.currentItem + 1) % count, true)
            loopHandler.postDelayed(this, LOOP_INTERVAL_MS)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pageListeners.forEach { it.onPageSelected(position) }
                viewPager.post {
                    val holder = recyclerView()?.findViewHolderForAdapterPosition(position)
                    pageListeners.forEach { it.onViewHolderChanged(holder) }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageListeners.forEach { it.onPageScrolled(position, positionOffset, positionOffsetPixels) }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // A swipe by hand holds the loop back until the page settles.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) loopHandler.removeCallbacks(loopTask)
                if (state == ViewPager2.SCROLL_STATE_IDLE && started) scheduleLoop()
                pageListeners.forEach { it.onPageScrollStateChanged(state) }
            }
        })
    }

    private fun recyclerView(): RecyclerView? = viewPager.getChildAt(0) as? RecyclerView

    fun getViewPager2(): ViewPager2? = viewPager

    fun setAdapter(adapter: A): Banner<T, A> {
        bannerAdapter = adapter
        adapter.itemClickListener = itemClickListener
        viewPager.adapter = adapter
        return this
    }

    fun setItemClickListener(listener: ItemClickListener<T>?): Banner<T, A> {
        itemClickListener = listener
        bannerAdapter?.itemClickListener = listener
        return this
    }

    /**
     * Gallery look: each side shows [revealWidthDp] of the neighbouring page, pages are
     * [pageMarginDp] apart, and a page away from the centre is scaled to [scale].
     */
    fun setGalleryEffect(revealWidthDp: Int, pageMarginDp: Int, scale: Float): Banner<T, A> {
        val density = resources.displayMetrics.density
        val reveal = (revealWidthDp * density).toInt()
        val margin = (pageMarginDp * density).toInt()
        recyclerView()?.apply {
            setPadding(reveal + margin, 0, reveal + margin, 0)
            clipToPadding = false
        }
        viewPager.offscreenPageLimit = 1
        viewPager.setPageTransformer { page, position ->
            MarginPageTransformer(margin).transformPage(page, position)
            if (scale < 1f) {
                val s = scale + (1f - scale) * (1f - kotlin.math.abs(position).coerceAtMost(1f))
                page.scaleY = s
            }
        }
        return this
    }

    fun setAutoLoop(loop: Boolean): Banner<T, A> {
        autoLoop = loop
        if (!loop) loopHandler.removeCallbacks(loopTask)
        return this
    }

    fun addOnPageChangeListener(listener: PageChangeListener): Banner<T, A> {
        pageListeners.add(listener)
        return this
    }

    /** Starts the auto-loop (when enabled). */
    fun start() {
        started = true
        scheduleLoop()
    }

    /** Stops the auto-loop; the current page stays. */
    fun stop() {
        started = false
        loopHandler.removeCallbacks(loopTask)
    }

    /** Stops for good and drops the listeners. */
    fun destroy() {
        stop()
        pageListeners.clear()
    }

    private fun scheduleLoop() {
        loopHandler.removeCallbacks(loopTask)
        if (autoLoop) loopHandler.postDelayed(loopTask, LOOP_INTERVAL_MS)
    }

    override fun onDetachedFromWindow() {
        loopHandler.removeCallbacks(loopTask)
        super.onDetachedFromWindow()
    }
}
