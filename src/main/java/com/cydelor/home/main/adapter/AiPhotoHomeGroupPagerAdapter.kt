/*
 * Shows template groups as pages, each holding its own two-column vertical staggered list of
 * templates. The useVideo flag, fixed at construction, decides whether the inner lists use
 * VideoTemplateAdapter or TemplateListAdapter. Binding creates an inner adapter the first time a
 * holder is bound and afterwards only swaps its data, and every inner list shares one view pool.
 * selectTab, onResume, onPause, refreshPlayState and recycleWebp walk the page holders currently
 * attached to the outer list and forward enter/leave, pause/resume, play-state and recycle calls
 * to their inner adapters. Each inner list's scroll listener pauses Glide while moving and reports
 * through isIdleTop whether the list sits at its top.
 */
package com.cydelor.home.main.adapter

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.adapter.VideoTemplateAdapter
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.home.DimenRes
import com.cydelor.home.HomeLayout
import com.cydelor.home.R

class AiPhotoHomeGroupPagerAdapter(
    private val groupPagerListener: GroupPagerListener,
    val useVideo: Boolean,
    private val clickBlock: (groupIndex: Int, resIndex: Int, res: TemplateItem) -> Unit,
    private val isIdleTop: (Boolean) -> Unit
) : RecyclerView.Adapter<AiPhotoHomeGroupPagerAdapter.GroupViewHolder>() {


    /**
     * Replacing the list rebinds every page with no diffing, so existing inner adapters get their
     * new data through the reuse branch of the bind methods.
     */
    var groups: List<TemplateGroup> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Shared by every inner list so item views can move between pages; in one instance all inner
     * lists use the same adapter type because useVideo cannot change.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Stays true until onPageChanged first runs; while true, onPageChanged skips onLeave and does
     * not stop on equal positions, so the initial (0,0) call can enter page 0.
     */
    private var firstTime: Boolean = true
    /**
     * Non-null only while attached; every holder walk below does nothing when it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set by onResume and onPause; gates the deferred first page enter in onBindViewHolder.
     */
    private var resumed: Boolean = false
    private var recycleCount: Int = 0
    var selectedPosition = 0
        private set
    /**
     * One flag for the whole adapter, written by every page's scroll listener.
     */
    private var scrolling = false
    /**
     * Running sum of dy from every inner list's onScrolled, across all pages; nothing here resets
     * it.
     */
    private var scrollOffset = 0
    private val logTag = "GroupPagerAdapter"
    /**
     * Pixel value cached by computeBottomOffset; 0 means it has not been read yet.
     */
    private var bottomOffset = 0
    private val vipEnabled = VipManager.isVip(false)

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups[position]
        LogUtil.d("homePage", "$logTag onBindViewHolder $position, group id:${group.id}")
        // A reused holder keeps its layout manager, so this setup runs once per holder; gap
        // strategy 0 is GAP_HANDLING_NONE.
        if (holder.recyclerView.layoutManager == null) {
            val layoutManager =  SafelyStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
            layoutManager.gapStrategy = 0
            holder.recyclerView.layoutManager = layoutManager
            holder.recyclerView.itemAnimator = null
        }
        if (useVideo) {
            onBindVideoViewHolder(holder, position, group)
        } else {
            onBindImageViewHolder(holder, position, group)
        }
        LogUtil.d("homePage", "$logTag onBindViewHolder firstTime:${firstTime} selectedPosition:$selectedPosition useVideo:${useVideo}")
        // Before any page change, binding page 0 schedules the first enter only if resumed;
        // otherwise onResume does it. The check is repeated inside the post because selectTab,
        // onPause or an earlier post may run first.
        if (firstTime && selectedPosition == 0) {
            if (!resumed) {
                return
            }
            holder.itemView.post {
                if (firstTime && selectedPosition == 0 && resumed) {
                    onPageChanged(0,0)
                }
            }
        }
    }

    private fun onBindVideoViewHolder(holder: GroupViewHolder, position: Int, group: TemplateGroup) {
        val recyclerView = holder.recyclerView
        val adapter : VideoTemplateAdapter
        // A holder's first bind creates the adapter, decoration and pool link. Later binds reuse
        // them, so the decoration is not stacked again.
        if (recyclerView.adapter !is VideoTemplateAdapter) {
            // The group index is looked up with indexOf when the click happens, so it follows the
            // current groups list and is -1 if that group is no longer in it.
            adapter = VideoTemplateAdapter(group,
                { resIndex, template, templateGroupBean ->
                    clickBlock(
                        groups.indexOf(templateGroupBean),
                        resIndex,
                        template
                    )
                }
            )
            holder.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // The dimension is read lazily from the list's context, since the adapter has
                    // no context when it is constructed.
                    computeBottomOffset(parent.context)
                    outRect.bottom = bottomOffset
                }
            })
            adapter.setSelectedTab(position == selectedPosition)
            adapter.setTabPosition(position)
            recyclerView.setRecycledViewPool(recycledViewPool)
            recyclerView.adapter = adapter
        } else {
            adapter = recyclerView.adapter as VideoTemplateAdapter
            if (!groupPagerListener.isBusy()) {
                LogUtil.d("homePage", "$logTag Tab position:$position recycleWebp")
                if (position == selectedPosition) {
                    recycleCount += 1
                }
                if(recycleCount == 1){
                    if (recycleCount == 1) {
                        recycleCount = 0
                    } else {
                        Log.d("GroupPagerAdapter", "GroupAdapter   onBindImageViewHolder 执行recyleWebp()")
                        adapter.recycleWebp()
                    }
                }
            }
            adapter.setSelectedTab(position == selectedPosition)
            adapter.setTabPosition(position)
            adapter.setGroup(group)
            // Items with resTypeId 121 are left out, and a null resource list becomes an empty
            // list.
            adapter.setResourceList(group.resourceList?.filter { it.resTypeId != 121 }?.toMutableList() ?: ArrayList())
            adapter.notifyDataSetChanged()
        }
        // Called on both paths, so the inner adapter is given its list on every bind.
        adapter.bindRecyclerView(recyclerView)
    }

    private fun onBindImageViewHolder(holder: GroupViewHolder, position: Int, group: TemplateGroup) {
        val recyclerView = holder.recyclerView
        val adapter : TemplateListAdapter
        if (recyclerView.adapter !is TemplateListAdapter) {
            // Same flow as the video path, with TemplateListAdapter as the inner adapter.
            adapter = TemplateListAdapter(
                1,
                group,
                { resIndex, template, templateGroupBean ->
                    clickBlock(
                        groups.indexOf(templateGroupBean),
                        resIndex,
                        template
                    )
                }
            )
            holder.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    computeBottomOffset(parent.context)
                    outRect.bottom = bottomOffset
                }
            })
            adapter.setSelectedTab(position == selectedPosition)
            adapter.setTabPosition(position)
            recyclerView.setRecycledViewPool(recycledViewPool)
            recyclerView.adapter = adapter
        } else {
            adapter = recyclerView.adapter as TemplateListAdapter
            if (!groupPagerListener.isBusy()) {
                LogUtil.d("homePage", "$logTag Tab position:$position recycleWebp")
                if (position == selectedPosition) {
                    recycleCount += 1
                }
                if(recycleCount == 1){
                    if (recycleCount == 1) {
                        recycleCount = 0
                    } else {
                        adapter.recycleWebp()
                    }
                }
            }
            adapter.setSelectedTab(position == selectedPosition)
            adapter.setTabPosition(position)
            adapter.setGroup(group)
            adapter.setResourceList(group.resourceList?.filter { it.resTypeId != 121 }?.toMutableList() ?: ArrayList())
            adapter.notifyDataSetChanged()
        }
        adapter.bindRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(HomeLayout.item_group_pager, parent, false)
        val holder = GroupViewHolder(view)
        // The listener is added once, when the holder is created, so rebinding does not duplicate
        // it. It writes the adapter-wide scrolling flag and scrollOffset.
        holder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        scrolling = true
                        if (!groupPagerListener.isBusy()) {
                            Glide.with(holder.recyclerView.context).pauseRequests()
                        }
                        notifyIdleState(holder, recyclerView)
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Requests are resumed only if this adapter saw a drag or settle first and
                        // the listener is not busy, so a stray idle state does not resume them.
                        if (scrolling && !groupPagerListener.isBusy()) {
                            Glide.with(holder.recyclerView.context).resumeRequests()
                        }
                        scrolling = false
                        notifyIdleState(holder, recyclerView)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset += dy
            }
        })
        return holder
    }

    fun onPause() {
        resumed = false
        // The whole walk is skipped when selectedPosition is out of range. For example, with an
        // empty groups list the itemCount is 0, so no inner adapter is paused.
        if (selectedPosition >= 0 && selectedPosition < itemCount) {
            forEachHolder { holder, _ ->
                val recyclerView = holder.recyclerView

                if (useVideo){
                    val adapter = recyclerView.adapter as? VideoTemplateAdapter ?: return@forEachHolder
                    adapter.onPause()
                }else{
                    val adapter = recyclerView.adapter as? TemplateListAdapter ?: return@forEachHolder
                    adapter.onPause()
                }
            }
        }
    }

    fun onResume() {
        resumed = true
        LogUtil.d("homePage", "$logTag onResume! firstTime:$firstTime selectedPosition:$selectedPosition")
        if (selectedPosition >= 0 && selectedPosition < itemCount) {
            forEachHolder { holder, position ->
                val recyclerView = holder.recyclerView
                if (useVideo){
                    val adapter = recyclerView.adapter as? VideoTemplateAdapter ?: return@forEachHolder
                    adapter.onResume()
                }else{
                    LogUtil.d("homePage", "$logTag TemplateListAdapter onResume! $position")
                    val adapter = recyclerView.adapter as? TemplateListAdapter ?: return@forEachHolder
                    adapter.onResume()
                }
            }
        }

        // Covers the case where page 0 was bound before the first resume. onPageChanged clears
        // firstTime, so later resumes skip this.
        if (firstTime && selectedPosition == 0) {
            onPageChanged(0,0)
        }
    }


    override fun onViewDetachedFromWindow(holder: GroupViewHolder) {
        // A page leaving the window has its inner adapter's recycleWebp called.
        if (useVideo){
            val recyclerView = holder.recyclerView
            val adapter = recyclerView.adapter as? VideoTemplateAdapter
            adapter?.recycleWebp()
        }else{
            val recyclerView = holder.recyclerView
            val adapter = recyclerView.adapter as? TemplateListAdapter
            adapter?.recycleWebp()
        }
        super.onViewDetachedFromWindow(holder)
    }
    fun recycleWebp() {
        forEachHolder { holder, _ ->
            val recyclerView = holder.recyclerView
            if (useVideo){
                val adapter = recyclerView.adapter as? VideoTemplateAdapter
                adapter?.recycleWebp()
            }else{
                val adapter = recyclerView.adapter as? TemplateListAdapter
                adapter?.recycleWebp()
            }
        }
    }

    /* -------------------- 播放状态 ----------------------- */

    fun refreshPlayState(previous: Int, current: Int) {
        // A current index past the end is ignored, and so is an unchanged selection, on both
        // paths.
        if (current >= itemCount) {
            return
        }
        if (useVideo){
            if (previous == current) {
                return
            }
            recyclerView?.run {
                // The video path applies at once. Only the attached page whose bound position
                // equals current gets true.
                children.forEachIndexed { index, view ->
                    val holder = getChildViewHolder(view)
                    val adapterPos = holder.bindingAdapterPosition
                    LogUtil.d("homePage", "$logTag ShortVideo refreshPlayState childIndex:$index, adapterPos:$adapterPos,select: $current")
                    if (holder is GroupViewHolder) {
                        val adapter = holder.recyclerView.adapter as? VideoTemplateAdapter ?: return@forEachIndexed
                        adapter.refreshPlayState(adapterPos == current)
                    }
                }
            }
        }else{
            if (previous == current) {
                return
            }
            // The image path runs 500 ms later against whichever pages are attached at that
            // moment. Each call queues its own delayed run.
            recyclerView?.postDelayed({
                forEachHolderIndexed { holder, adapterPos, index ->
                    LogUtil.d("homePage", "$logTag refreshPlayState childIndex:$index, adapterPos:$adapterPos,select: $current, pre=$previous")
                    val adapter = holder.recyclerView.adapter as? TemplateListAdapter ?: return@forEachHolderIndexed
                    adapter.refreshPlayState(adapterPos == current)
                }
            }, 500L)
        }

    }

    /* -------------------- index 切换 ----------------------- */
    fun selectTab(value: Int) {
        // selectedPosition is updated before the play-state and page callbacks run. For example,
        // going from 0 to 2, refreshPlayState(0,2) marks page 2 as playing, and onPageChanged(0,2)
        // calls onLeave on page 0 and onEnter on page 2, for each of those pages that is attached.
        val previous = selectedPosition
        selectedPosition = value
        refreshPlayState(previous, value)
        LogUtil.d("homePage", "$logTag Selected tab position: $selectedPosition, previous: $previous")
        onPageChanged(previous,selectedPosition)
    }

    /* -------------------- 回调 ----------------------- */
    private fun onPageChanged(previous: Int, current: Int) {
        // After the first call, reselecting the same page does nothing. The first call always
        // runs, even for (0,0).
        if (!firstTime && previous == current) return
        // Only pages attached at this moment get onLeave or onEnter; a selected page that is not
        // yet attached gets no onEnter here.
        forEachHolder { holder, position ->

            if (!firstTime) {
                if (previous == position) {
                    if (previous in 0 until itemCount) {
                        if (useVideo){
                            val adapter = holder.recyclerView.adapter as? VideoTemplateAdapter
                            adapter?.onLeave()
                        }else{
                            val adapter = holder.recyclerView.adapter as? TemplateListAdapter
                            adapter?.onLeave()
                        }

                    }
                }
            }
            if (current == position) {
                if (current in 0 until itemCount) {
                    if (useVideo){
                        val adapter = holder.recyclerView.adapter as? VideoTemplateAdapter ?: return@forEachHolder
                        adapter.onEnter()
                    }else{
                        val adapter = holder.recyclerView.adapter as? TemplateListAdapter ?: return@forEachHolder
                        adapter.onEnter()
                    }
                }
            }
        }
        // Cleared even if page 0 was not attached, so the first enter is attempted at most once
        // through this path.
        firstTime = false
    }

    private fun computeBottomOffset(context: Context) {
        // The dimension is read only while the cached value is 0, so it is read once if it
        // resolves to a non-zero size.
        if (bottomOffset == 0) {
            bottomOffset = context.resources.getDimension(DimenRes.item_bottom_space).toInt()
        }
    }

    private fun forEachHolder(doCommand: (holder: GroupViewHolder, adapterPos: Int) -> Unit) {
        recyclerView?.run {
            children.forEach { view ->
                val holder = getChildViewHolder(view)
                // A holder without a valid position reports -1 (NO_POSITION), which the index
                // comparisons in the callers never match.
                val adapterPos = holder.bindingAdapterPosition
                if (holder is GroupViewHolder) {
                    doCommand(holder, adapterPos)
                }
            }
        }
    }

    private fun forEachHolderIndexed(doCommand: (holder: GroupViewHolder, adapterPos: Int, index: Int) -> Unit) {
        recyclerView?.run {
            children.forEachIndexed { childIndex, view ->
                val holder = getChildViewHolder(view)
                val adapterPos = holder.bindingAdapterPosition
                if (holder is GroupViewHolder) {
                    doCommand(holder, adapterPos, childIndex)
                }
            }
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The page layout must contain this id; findViewById runs once per holder.
         */
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
    }

    interface GroupPagerListener {
        /**
         * While this returns true, Glide pause/resume and the recycle bookkeeping during rebinds
         * are skipped.
         */
        fun isBusy(): Boolean
    }

    fun judgeIdleTopGroupChoose(currentSelectIndex:Int) {
        // An index out of range, or a detached adapter, counts as being at the top. An in-range
        // page that is not attached produces no callback.
        if (currentSelectIndex in 0 until itemCount) {
            if (recyclerView != null) {
                forEachHolder { holder, position ->
                    if (position == currentSelectIndex) {
                        val targetRv = holder.recyclerView
                        // Posted so the scroll check reads the list after any pending layout.
                        targetRv.post {
                            isIdleTop(!targetRv.canScrollVertically(-1))
                        }
                    }
                }
            } else {
                // recyclerView 为空时按处于顶部处理
                isIdleTop(true)
            }
        } else {
            isIdleTop(true)
        }
    }

    // 更新滚动状态
    fun notifyIdleState(holder: GroupViewHolder, recyclerView: RecyclerView) {
        // The page's inner adapter is told the current scrolling flag before the top check runs.
        if (useVideo){
            val adapter = recyclerView.adapter as? VideoTemplateAdapter
            adapter?.setScrolling(scrolling)
        }else{
            val adapter = recyclerView.adapter as? TemplateListAdapter
            adapter?.setScrolling(scrolling)
        }
        // The page counts as at its top if it cannot scroll up, or if the combined scrollOffset of
        // all pages is within 3 dp.
        val isRecyclerViewScrollTop =
            !holder.recyclerView.canScrollVertically(-1)
                    || scrollOffset <= ThreadUtils.dpToPx(
                AppContextHolder.getContext(),
                3f
            )
        isIdleTop(isRecyclerViewScrollTop)
    }

    fun moveToTop(currentSelectIndex: Int) {
        // The smooth scroll happens only if the page at that index is currently attached.
        if (currentSelectIndex in 0 until itemCount) {
            forEachHolder { holder, position ->
                if (position == currentSelectIndex) {
                    holder.recyclerView.smoothScrollToPosition(0)
                }
            }
        }
    }

}
