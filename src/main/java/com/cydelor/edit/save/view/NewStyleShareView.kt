/*
 * Share preview screen that combines a video player, a collapsing app bar and a two-column
 * staggered grid of templates. It observes the host lifecycle to pause, resume and destroy the
 * player and the template adapter. After a template tap, the next pause schedules WebP recycling.
 * bindTemplateGroup sets up the grid: the first call creates the adapter and registers the
 * listeners, and later calls only swap in new data. App bar movement is reported to an optional
 * ScrollListener, and the video is paused once the bar is fully collapsed.
 */
package com.cydelor.edit.save.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.cydelor.base.ArouterHelper
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.recommend.RecommendManager as RecommendHelper
import com.cydelor.home.main.adapter.SafelyStaggeredGridLayoutManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.edit.save.CombineShareActivity
import app.edit.binding.SharePreviewBinding
import kotlin.math.abs

/**
 * Preview page for final share activity.
 */
class NewStyleShareView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver, CombineShareActivity.ShareContent {

    /**
     * Receives the remaining expandable distance of the app bar and the title view height as the
     * range.
     */
    interface ScrollListener {
        fun onScroll(offset: Int, range: Int)
    }

    private val binding: SharePreviewBinding =
        SharePreviewBinding.inflate(LayoutInflater.from(context), this, true)

    private var scrollListener: ScrollListener? = null
    private var isScrolling = false
    private var videoPath: String? = null
    private var audioPath: String? = ""
    private var subtitlePath: String? = ""
    private var modelRatio = Const.MODEL_RATIO
    private var adapter: TemplateListAdapter? = null
    /**
     * When true, the next ON_RESUME leaves the player and adapter paused; every resume clears it.
     */
    private var shouldSkipResume = false
    private var lastVisiblePosition = 0
    private var lastScrollOffset = 0
    /**
     * Set when a template is tapped so that the following pause schedules WebP recycling; cleared
     * on resume.
     */
    private var wasAdapterPaused = false

    private fun onAppBarOffsetChanged(layout: AppBarLayout?, i: Int) {
        // The offset argument i runs from 0 to -totalScrollRange. For example, with a range of 300
        // and i = -120, the result is 180 px still expandable, and it reaches 0 when fully
        // collapsed.
        val offset = layout!!.totalScrollRange - abs(i)
        scrollListener?.onScroll(
            offset,
            binding.titleView.height
        )
        if (offset == 0) {
            binding.shareVideoView.onPause()
        }
        lastScrollOffset = offset
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        binding.shareVideoView.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        LogUtil.log(TAG, "onPause")
        binding.shareVideoView.onPause()
        adapter?.onPause()
        // Recycling waits 500 ms and only happens after a template tap or while resume is skipped.
        // recycleWebpDelayed checks the activity again because it may finish during that delay.
        if (!isActivityGone() && (shouldSkipResume || wasAdapterPaused)) {
            LogUtil.log(TAG, "zj::mAdapter?.recyleWebp()")
            postDelayed({ recycleWebpDelayed() }, 500)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        LogUtil.log(TAG, "onResume")
        // With the skip flag set, the player and adapter stay paused through this resume.
        if (!shouldSkipResume) {
            binding.shareVideoView.onResume()
            adapter?.onResume()
        }
        shouldSkipResume = false
        wasAdapterPaused = false
    }

    private fun recycleWebpDelayed() {
        if (!isActivityGone()) {
            adapter?.recycleWebp()
        }
    }

    fun getCenterPointY(): Int {
        return binding.shareVideoView.centerPointY
    }

    fun loadVideo(path: String, audio: String?, subtitle: String?, ratio: Float, index: Int) {
        videoPath = path
        // A null audio or subtitle keeps the previously stored path, while the player still
        // receives the value as passed.
        audio?.let { audioPath = it }
        subtitle?.let { subtitlePath = it }
        modelRatio = ratio
        binding.shareVideoView.setUpData(
            listOf(path), audio,
            subtitle, modelRatio, index = index
        )
    }

    fun stopVideo() {
        binding.shareVideoView.initShareChannels()
    }

    fun bindTemplateGroup(data: TemplateGroup, provider: () -> Int) {
        // A null adapter marks the first call. The app bar listener, item decoration and scroll
        // listener are added only then, so repeated binds do not stack them.
        if (adapter == null) binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i ->
            onAppBarOffsetChanged(layout, i)
        })

        // The layout manager is replaced on every call: two vertical spans.
        binding.recyclerView.layoutManager =
            SafelyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        if (adapter == null) binding.recyclerView.addItemDecoration(
            SpaceItemDecoration(
                2,
                ThreadUtils.dpToPx(context, 14f),
                ThreadUtils.dpToPx(context, 13f)
            )
        )
        if (adapter == null) binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Glide requests are paused while dragging or settling and resumed at idle only if
                // a scroll was in progress and the activity is still alive.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (isScrolling && !isActivityGone()) {
                            Glide.with(context).resumeRequests()
                        }
                        isScrolling = false
                        (recyclerView.adapter as TemplateListAdapter?)?.setScrolling(isScrolling)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        isScrolling = true
                        if (!isActivityGone()) {
                            Glide.with(context).pauseRequests()
                        }
                    }
                }
            }
        })

        if (adapter == null) {
            adapter = TemplateListAdapter(
                0, data,
                { index, item, templateGroup ->
                    LogUtil.log(
                        TAG,
                        "zj::TemplateListAdapter item click event,index:$index,templateItem:${item.resId}"
                    )
                    binding.recyclerView.layoutManager?.let {
                        if (it is StaggeredGridLayoutManager) {
                            // findLastVisibleItemPositions returns one entry per span; the last
                            // entry is kept, or 0 when the array is empty.
                            val positions = it.findLastVisibleItemPositions(null)
                            lastVisiblePosition = if (positions.isNotEmpty()) {
                                positions[positions.size - 1]
                            } else {
                                0
                            }
                        }
                    }
                    if (context != null && context is Activity) {
                        val activity = context as Activity
                        // This is set before the destroyed check, so the next pause schedules
                        // recycling even when navigation is skipped.
                        wasAdapterPaused = true
                        if (activity.isDestroyed || activity.isFinishing) {
                            return@TemplateListAdapter
                        }
                        RecommendHelper.reset()
                        // The tapped group's list and index are handed to TemplateManager before
                        // the detail page opens.
                        TemplateManager.setSelectTemplateGroupListNoPrePage(
                            templateGroup.resourceList as ArrayList<TemplateItem>, index
                        )
                        // Opens the detail route for a result with request code 100, passing the
                        // height supplied by provider at tap time.
                        ActivityRouter.navigateForResultWithTransition(
                            ArouterHelper.router().build("/home/detail")
                                .withInt("detail_height", provider.invoke())
                                .withString("key_mv_from", "from_share"),
                            context as Activity,
                            100
                        )
                    }
                })
            adapter!!.attachToRecyclerView(binding.recyclerView)
            binding.recyclerView.adapter = adapter
        } else {
            // Reuse path: the existing adapter gets the new group and its items, then a full
            // redraw.
            adapter?.updateGroup(data)
            data.resourceList?.let {
                adapter?.updateItems(it)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    fun updatePlayback(isPlaying: Boolean, isForce: Boolean) {
        binding.shareVideoView.setUpContent(isPlaying, isForce)
    }

    /**
     * True unless the context is an Activity that is neither destroyed nor finishing.
     */
    fun isActivityGone(): Boolean {
        return context == null || context !is Activity || (context as Activity).isDestroyed || (context as Activity).isFinishing
    }

    fun refreshTemplates() {
        adapter?.apply {
            // The current group's list is filtered through removeTabSvipBean, then pushed to the
            // adapter and fully redrawn.
            this.currentGroup()?.resourceList =
                TemplateManager.removeTabSvipBean(this.currentGroup()?.resourceList, 2)
        }
        adapter?.apply {
            this.currentGroup()?.apply {
                this.resourceList?.let {
                    adapter?.updateItems(it)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    fun setScrollListener(scrollListener: ScrollListener) {
        this.scrollListener = scrollListener
    }

    companion object {
        private const val TAG = "NewStyleShareView"
    }

    fun setToolsEventParams(eventParams: Map<String, String>?) {
        binding.shareVideoView.setToolsEventParams(eventParams)
    }
}
