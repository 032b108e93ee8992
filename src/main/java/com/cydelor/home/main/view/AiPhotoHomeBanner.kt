/*
 * Drives a home-screen banner: it turns a TemplateGroup into banner items, feeds them to an
 * adapter and plays the video of whichever page ends up fully on screen. Each selection goes
 * through selectPage, which records currentItem. After a swipe, selectPage waits for the
 * ViewPager2's inner RecyclerView to go idle, then updateCurrentHolder polls for the fully visible
 * position and moves playback from the previous holder to the new one. A lifecycle observer,
 * registered by bindData, stops playback on stop. On start it waits until a holder has first
 * played, reselects the remembered item if a stop came before, and restarts the banner.
 */
package com.cydelor.home.main.view

import app.analytics.AnalyticsTracker
import androidx.core.view.get
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.BannerItem
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.view.banner.Banner
import com.cydelor.common.utils.LogUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import listener.ItemClickListener
import listener.PageChangeListener

/**
 * Wraps an existing Banner and ties it to owner's lifecycle; lifecycle events are handled only
 * once bindData has added the observer.
 */
class AiPhotoHomeBanner(
    private val banner: Banner<BannerItem, AiPhotoBannerAdapter>,
    private val owner: LifecycleOwner
) {
    companion object {
        private const val TAG = "AiPhotoHomeBanner"
    }

    /**
     * Item of the last valid selection; ON_START looks up its index to reselect it, and
     * updateCurrentHolder passes its video URL to the new holder.
     */
    private var currentItem: BannerItem? = null
    private var currentHolder: AiPhotoBannerHolder? = null
    /**
     * Set on ON_STOP and cleared on ON_START, so only a start that follows a stop reselects
     * currentItem.
     */
    private var resumePending = false

    /**
     * Page indexes already reported to analytics, so a page swiped back to is not reported again
     * by this instance.
     */
    private val shownPositions = mutableSetOf<Int>()
    private var itemClickCallback: ((TemplateItem) -> Unit)? = null

    /**
     * An empty group returns early, leaving the adapter unset and no lifecycle observer added.
     */
    fun bindData(data: TemplateGroup) {
        val items = data.toBannerItems()
        if (items.isEmpty()) {
            LogUtil.log(TAG, "No Banner Data.")
            return
        }
        dataAdapter.setItems(items)
        banner.apply {
            setAdapter(dataAdapter)
            setItemClickListener(clickListener)
            setGalleryEffect(21, 14, 1f)
            setAutoLoop(true)
            addOnPageChangeListener(object : PageChangeListener() {
                override fun onViewHolderChanged(holder: RecyclerView.ViewHolder?) = Unit
                override fun onPageScrollStateChanged(state: Int) = Unit
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) = Unit

                override fun onPageSelected(position: Int) {
                    // 只上报一次埋点
                    if (!shownPositions.contains(position) && position >= 0 && position < items.size) {
                        // A page without a template returns before being added to shownPositions,
                        // so it is checked again on every later selection.
                        val item = items[position].getTemplate2() ?: return
                        // For example, groupName "Summer Fun" and resId 12 give "Summer_Fun_12"; a
                        // null groupName gives "none_12".
                        val templates =
                            "${item.groupName ?: "none"}_${item.resId}".replace(" ", "_")
                        AnalyticsTracker.onEvent("main_banner_show", mapOf("templates" to templates))
                        LogUtil.log(TAG, "Banner position: $position, templateItem: $item")
                        shownPositions.add(position)
                    }
                    // Runs on every selection, reported or not; isByScroll true defers the holder
                    // update until scrolling settles.
                    selectPage(banner, position, true)
                }
            })
        }
        owner.lifecycle.addObserver(lifecycleObserver)
        // Posting defers the first selection until the view is attached and laid out, and
        // isByScroll false updates the holder without waiting for a scroll.
        banner.post {
            selectPage(banner, 0, false)
        }
    }

    private val clickListener = ItemClickListener<BannerItem> { item, position ->
        onBannerItemClick(item, position)
    }

    // 支持外部设置整体item点击事件
    fun setOnItemClickListener(callback: ((TemplateItem) -> Unit)?) {
        itemClickCallback = callback
    }

    /**
     * Lazy, so the adapter is built on first use in bindData, after clickListener has been
     * initialized.
     */
    private val dataAdapter by lazy { AiPhotoBannerAdapter(clickListener) }

    private val scope = MainScope()
    /**
     * Completed with true by the first updateCurrentHolder run; later complete calls leave it as
     * is, so it only holds back the first ON_START.
     */
    private val visibleState = CompletableDeferred(false)

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                // 恢复播放映像
                LogUtil.log(TAG, "OnStart-> $resumePending , data: $currentItem ")
                // Copied before clearing because the coroutine below may run after a later ON_STOP
                // has set the flag again.
                val shouldResume = resumePending
                resumePending = false
                scope.launch {
                    if (!visibleState.isCompleted) {
                        visibleState.await()
                    }
                    if (shouldResume) {
                        currentItem?.let { data ->
                            val pos = dataAdapter.items?.indexOf(data) ?: -1
                            LogUtil.log(TAG, "OnStart-> Banner position: $pos, data: $data")
                            if (pos >= 0) selectPage(banner, pos, false)
                        }
                    }
                    banner.start()
                }
            }

            Lifecycle.Event.ON_STOP -> {
                // 停止播放映像
                LogUtil.log(TAG, "OnStop-> $resumePending , data: $currentItem ")
                // Marks that the next ON_START must reselect currentItem.
                resumePending = true
                banner.stop()
                dataAdapter.destroy()
            }

            Lifecycle.Event.ON_DESTROY -> {
                banner.destroy()
            }

            else -> Unit // noop
        }
    }

    // 滑动空闲事件，在空闲状态回调进行设置
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            LogUtil.log(TAG, "Scroll State Changed: $newState")
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollIdleCallback?.invoke()
            }
        }
    }
    /**
     * Only one callback is kept; a newer swipe replaces a pending one, so only the latest
     * position's update runs when scrolling settles.
     */
    private var scrollIdleCallback: (() -> Unit)? = null
    private fun setScrollIdleListener(recyclerView: RecyclerView, callback: () -> Unit) {
        scrollIdleCallback = callback
        // Removing first keeps the same listener from being registered twice across repeated
        // selections.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun updateCurrentHolder(
        target: Banner<BannerItem, AiPhotoBannerAdapter>,
        recyclerView: RecyclerView,
    ) {
        scope.launch {
            val prev = currentHolder
            // Suspends until a fully visible position is found, or until polling gives up and
            // returns -1.
            val tempPosition = findCompletelyVisiblePosition(target)
            val holder = recyclerView.findViewHolderForAdapterPosition(tempPosition)
            currentHolder = holder as? AiPhotoBannerHolder
            LogUtil.log(TAG, "onPageSelected. prev=$prev , current=$currentHolder, tempPosition=$tempPosition")

            // 同一个holder仍在播放时不重新播放
            if (prev != null && prev === currentHolder && prev.isPlaying()) {
                return@launch
            }
            prev?.stop()
            // currentItem is read when this coroutine runs, after the lookup, so it reflects the
            // latest selectPage call.
            currentHolder?.play(currentItem?.getVideoUrl())
            visibleState.complete(true)
        }
    }

    // 使用取消式协程查询完全可见的item下标，查询超时返回-1
    private suspend fun findCompletelyVisiblePosition(target: Banner<BannerItem, AiPhotoBannerAdapter>): Int =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { }
            scope.launch(Dispatchers.Main) {
                // Checking isActive keeps a cancelled wait from being resumed or polled further.
                if (!cont.isActive) return@launch
                val position = getLastCompletelyVisiblePosition(target)
                if (position != -1) {
                    cont.resume(position)
                    return@launch
                }
                // One immediate try, then up to ten retries, each 50 ms apart; that is about 550
                // ms of waiting before resuming with -1.
                delay(50)
                var count = 0
                while (true) {
                    count++
                    if (count > 10) {
                        LogUtil.log(TAG, "findCompletelyVisibleItemPosition. Timeout")
                        cont.resume(-1)
                        return@launch
                    }
                    LogUtil.log(TAG, "findCompletelyVisibleItemPosition. $count")
                    if (!cont.isActive) return@launch
                    val result = getLastCompletelyVisiblePosition(target)
                    if (result != -1) {
                        cont.resume(result)
                        return@launch
                    }
                    delay(50)
                }
            }
        }

    // 找不到RecyclerView时返回-1
    private fun getLastCompletelyVisiblePosition(target: Banner<BannerItem, AiPhotoBannerAdapter>): Int {
        // Child 0 of the ViewPager2 is taken as its internal RecyclerView.
        val recyclerView = target.getViewPager2()?.get(0) as? RecyclerView ?: return -1
        // With any layout manager other than LinearLayoutManager the result is 0, which the
        // polling loop treats as found.
        return (recyclerView.layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition()
            ?: 0
    }

    private fun onBannerItemClick(data: BannerItem, position: Int) {
        // Clicks are forwarded only when a callback is set and the item carries a template;
        // otherwise they are ignored.
        itemClickCallback?.let { cb -> data.data.template?.let(cb) }
    }

    private fun selectPage(
        target: Banner<BannerItem, AiPhotoBannerAdapter>,
        position: Int,
        isByScroll: Boolean,
    ) {
        LogUtil.log(TAG, "onPageSelected. position=$position")
        // Positions outside the adapter's real count are ignored, leaving currentItem unchanged.
        if (position < 0 || position >= dataAdapter.realCount) return
        currentItem = dataAdapter.getItem(position)
        val recyclerView =
            target.getViewPager2()?.get(0) as? RecyclerView ?: return
        // After a swipe the holder update waits for the idle scroll state; programmatic selections
        // update at once.
        if (isByScroll) {
            setScrollIdleListener(recyclerView) {
                LogUtil.log(TAG, "OnIdle -> onPageSelected. position=$position")
                updateCurrentHolder(target, recyclerView)
            }
        } else {
            updateCurrentHolder(target, recyclerView)
        }
    }
}
