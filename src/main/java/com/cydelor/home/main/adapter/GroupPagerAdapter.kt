/*
 * Pages a list of template groups, one page per group, and each page holds a nested two-column
 * staggered list whose adapter is a VideoTemplateAdapter or a TemplateListAdapter, chosen once by
 * useVideo. Binding builds the inner adapter on a holder's first use, and later binds only refresh
 * it with the group's items; all inner lists share one RecycledViewPool. Lifecycle calls and tab
 * changes through selectTab are passed on to the inner adapters of the pages now attached, found
 * by walking the parent RecyclerView's children. Scroll listeners on the inner lists report
 * through isIdleTop whether the list counts as resting at its top, and clicks are forwarded
 * through clickBlock.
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
import com.cydelor.home.GuideIds
import com.cydelor.home.HomeLayout

/**
 * The parent list must be attached before the fan-out methods do anything, because each of them
 * reaches pages through the recyclerView field set in onAttachedToRecyclerView; while it is null
 * they return quietly, except judgeIdleTopGroupChoose, which reports true.
 */
class GroupPagerAdapter(
    private val groupPagerListener: GroupPagerListener,
    private val useVideo: Boolean,
    private val clickBlock: (groupPos: Int, adapterPos: Int, TemplateItem) -> Unit,
    private val isIdleTop: (idleTop: Boolean) -> Unit
) : RecyclerView.Adapter<GroupPagerAdapter.GroupViewHolder>() {
    private val logTag = "GroupPagerAdapter"
    /**
     * Given to each inner list when its adapter is created, so item views recycled by one page can
     * be reused by another.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * True until onPageChanged has run once; while it is set, onPageChanged skips the leave step
     * and runs even when previous equals current, which is how page 0 gets its first onEnter.
     */
    private var firstTime = true
    /**
     * Parent list, held only between onAttachedToRecyclerView and onDetachedFromRecyclerView.
     */
    private var recyclerView: RecyclerView? = null
    private var isResumed: Boolean = false
    /**
     * One running total of dy summed over all inner lists and never reset in this class;
     * updateScrollState compares it against 3dp.
     */
    private var scrollOffset = 0
    /**
     * Raised when the selected page is rebound while recycling is disabled, and set back to 0 as
     * soon as it reaches 1.
     */
    private var recycleCounter = 0
    /**
     * VIP state last seen; updateVipState refreshes the pages only when VipManager reports a
     * different value.
     */
    private var isVip = VipManager.isVip(false)

    /**
     * Index of the selected tab, changed only by selectTab and not clamped, so readers check it
     * against itemCount.
     */
    var selectedPosition: Int = 0
        private set
    /**
     * Replacing the list rebinds every page through notifyDataSetChanged; changing it in place
     * sends no notification.
     */
    var groups: MutableList<TemplateGroup> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Bottom spacing in pixels under each inner item, loaded lazily by ensureBottomOffset; 0 means
     * not loaded yet.
     */
    private var bottomOffset: Int = 0

    /**
     * Shared by the scroll listeners of all pages, so a drag on any inner list sets it for all of
     * them.
     */
    private var isScrolling: Boolean = false // 是否处于滚动状态

    interface GroupPagerListener {
        /**
         * When this returns false, scrolling pauses Glide requests and binding the selected page
         * runs the recycleCounter step.
         */
        fun isRecycleEnabled(): Boolean
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Inner list of the page; onBindViewHolder gives it a layout manager and an adapter on the
         * holder's first bind.
         */
        val recyclerView: RecyclerView = itemView.findViewById(GuideIds.rv_template_list)
    }

    fun isUseVideo(): Boolean {
        return useVideo
    }

    /**
     * On a fresh holder this builds the TemplateListAdapter, the decoration and the shared pool
     * once; on a reused holder it keeps that adapter and swaps in the new group and its items. In
     * both cases the adapter is then tied to the holder's list.
     */
    private fun bindImageHolder(holder: GroupViewHolder, position: Int, group: TemplateGroup) {
        var adapter = holder.recyclerView.adapter as TemplateListAdapter?
        if (adapter == null) {
            // The group index is looked up with groups.indexOf at click time, so a click reports
            // the group's current index, or -1 if it is no longer in groups.
            adapter = TemplateListAdapter(1, group, { adapterPos, template, grp ->
                clickBlock.invoke(groups.indexOf(grp), adapterPos, template)
            })
            // Added only together with the first adapter, so a reused holder never collects a
            // second decoration.
            holder.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Loads the dimension once, from the inner list's context, on the first layout
                    // pass.
                    ensureBottomOffset(parent.context)
                    outRect.bottom = bottomOffset
                }
            })
            // Selected state and tab index are set before the adapter is attached to the list.
            adapter.setSelectedPage(position == selectedPosition)
            adapter.setTabPosition(position)

            holder.recyclerView.setRecycledViewPool(recycledViewPool)
            holder.recyclerView.adapter = adapter
        } else {
            // Example: rebinding the selected page raises recycleCounter from 0 to 1, and the
            // nested check then sets it straight back to 0.
            if (!groupPagerListener.isRecycleEnabled()) {
                LogUtil.d(
                    "homePage",
                    "${logTag} Tab position:${position} recycleWebp"
                )
                if (position == selectedPosition) {
                    recycleCounter++
                }

                if (recycleCounter == 1) {
                    if (recycleCounter == 1) {
                        recycleCounter = 0
                    } else {
                        adapter.recycleWebp()
                    }
                }
            }

            adapter.setSelectedPage(position == selectedPosition)
            adapter.setTabPosition(position)
            adapter.setGroup(group)
            // Items with resTypeId 121 are dropped, and a null resourceList becomes an empty list.
            adapter.setData(
                group.resourceList?.filter { it.resTypeId != 121 } ?: mutableListOf()
            )
            // A full refresh after the data is replaced; no diff is computed.
            adapter.notifyDataSetChanged()
        }
        adapter.bindRecyclerView(holder.recyclerView)
    }


    /**
     * Follows the same steps as bindImageHolder, with a VideoTemplateAdapter. The cast uses as,
     * which holds because useVideo is fixed for this adapter's lifetime, so every holder gets the
     * same adapter type.
     */
    private fun bindVideoHolder(
        holder: GroupViewHolder,
        position: Int,
        group: TemplateGroup
    ) {
        var adapter = holder.recyclerView.adapter as VideoTemplateAdapter?
        if (adapter == null) {
            adapter = VideoTemplateAdapter(
                group,
                { adapterPos, template, grp ->
                    clickBlock.invoke(groups.indexOf(grp), adapterPos, template)
                })
            holder.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    ensureBottomOffset(parent.context)
                    outRect.bottom = bottomOffset
                }
            })
            adapter.setSelectedPage(position == selectedPosition)
            adapter.setTabPosition(position)
            holder.recyclerView.setRecycledViewPool(recycledViewPool)
            holder.recyclerView.adapter = adapter
        } else {
            if (!groupPagerListener.isRecycleEnabled()) {
                LogUtil.d(
                    "homePage",
                    "${logTag} Tab position:${position} recycleWebp"
                )
                if (position == selectedPosition) {
                    recycleCounter++
                }

                if (recycleCounter == 1) {
                    if (recycleCounter == 1) {
                        recycleCounter = 0
                    } else {
                        Log.d(logTag, "GroupAdapter   onBindImageViewHolder 执行recyleWebp()")
                        adapter.recycleWebp()
                    }
                }
            }
            adapter.setSelectedPage(position == selectedPosition)
            adapter.setTabPosition(position)
            adapter.setGroup(group)
            adapter.setData(
                group.resourceList?.filter { it.resTypeId != 121 } ?: mutableListOf()
            )
            adapter.notifyDataSetChanged()
        }
        adapter.bindRecyclerView(holder.recyclerView)
    }

    /**
     * Passes onLeave to every attached page, not only the selected one.
     */
    fun onLeave() {
        forEachHolder { holder, _ ->
            if (isUseVideo()) {
                (holder.recyclerView.adapter as? VideoTemplateAdapter)?.onLeave()
            } else {
                (holder.recyclerView.adapter as? TemplateListAdapter)?.onLeave()
            }
        }
    }

    /**
     * Returns early when selectedPosition is outside 0 until itemCount, which includes an empty
     * groups list; otherwise every attached page is paused.
     */
    fun onPause() {
        isResumed = false
        val size = itemCount
        if (selectedPosition < 0 || selectedPosition >= size) {
            return
        }

        forEachHolder { holder, pos ->
            holder.recyclerView.let { recycler ->
                if (isUseVideo()) {
                    (recycler.adapter as? VideoTemplateAdapter)?.onPause()
                } else {
                    (recycler.adapter as? TemplateListAdapter)?.onPause()
                }
            }
        }
    }

    /**
     * Resumes every attached page when the selection is in range. Then, if no page change has
     * happened yet and page 0 is selected, it enters page 0 through onPageChanged(0, 0).
     */
    fun onResume() {
        isResumed = true
        LogUtil.d(
            "homePage",
            "${logTag} onResume! firstTime:${firstTime} selectedPosition:${selectedPosition}"
        )
        val size = itemCount
        if (selectedPosition >= 0 && selectedPosition < size) {
            forEachHolder { holder, pos ->
                holder.recyclerView.let { recycler ->
                    if (isUseVideo()) {
                        (recycler.adapter as? VideoTemplateAdapter)?.onResume()
                    } else {
                        LogUtil.d(
                            "homePage",
                            "${logTag} TemplateListAdapter onResume! $pos"
                        )
                        (recycler.adapter as? TemplateListAdapter)?.onResume()
                    }
                }
            }
        }
        // firstTime becomes false after this call even when no page is attached yet, and the
        // posted check in onBindViewHolder then does nothing.
        if (firstTime && selectedPosition == 0) {
            onPageChanged(0, 0)
        }
    }

    /**
     * Frees a page's animated images as soon as it leaves the window, before the super call.
     */
    override fun onViewDetachedFromWindow(holder: GroupViewHolder) {
        holder.recyclerView.let { recycler ->
            if (isUseVideo()) {
                (recycler.adapter as? VideoTemplateAdapter)?.recycleWebp()
            } else {
                (recycler.adapter as? TemplateListAdapter)?.recycleWebp()
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    /** Rebinds the list of the page at [position], so the ad items inserted in it are drawn. */
    fun renderAdList(position: Int) {
        // Does nothing when that page has no attached view holder or the pager is detached.
        findRecyclerView(position)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Frees animated images in every attached page.
     */
    fun recycleWebp() {
        forEachHolder { holder, _ ->
            holder.recyclerView.let { recycler ->
                if (isUseVideo()) {
                    (recycler.adapter as? VideoTemplateAdapter)?.recycleWebp()
                } else {
                    (recycler.adapter as? TemplateListAdapter)?.recycleWebp()
                }
            }
        }
    }

    /**
     * Tells each attached page's adapter whether it is now the page at select, with true for that
     * page only; nothing happens when select is past the end or equals pre.
     */
    fun refreshPlayState(pre: Int, select: Int) {
        if (select >= itemCount) {
            return
        }
        if (useVideo) {
            if (pre == select) {
                return
            }
            // Video pages are updated at once by walking the children directly.
            recyclerView?.let { rv ->
                rv.children.forEachIndexed { index, _ ->
                    val holder = rv.getChildViewHolder(rv.getChildAt(index))
                    val adapterPosition = holder.bindingAdapterPosition
                    LogUtil.d(
                        "homePage",
                        "${logTag} ShortVideo refreshPlayState childIndex:${index}, adapterPos:${adapterPosition},select: ${select}"
                    )
                    if (holder is GroupViewHolder) {
                        (holder.recyclerView.adapter as? VideoTemplateAdapter)?.refreshPlayState(
                            adapterPosition == select
                        )
                    }
                }
            }
        } else {
            if (pre == select) {
                return
            }
            // Image pages are updated 500 ms later. Each call posts its own runnable, so quick tab
            // changes run in order and the last one leaves its own page as the only one marked
            // true.
            recyclerView?.postDelayed({
                this.forEachHolderIndexed { holder, adapterPos, childIndex ->
                    LogUtil.d(
                        "homePage",
                        "${logTag} refreshPlayState childIndex:${childIndex}, adapterPos:${adapterPos},select: ${select}, pre=${pre}"
                    )
                    (holder.recyclerView.adapter as? TemplateListAdapter)?.refreshPlayState(
                        adapterPos == select
                    )
                }
            }, 500L)
        }
    }

    /**
     * Stores the new selection first so refreshPlayState and onPageChanged both see it; example:
     * selectTab(2) from 0 runs refreshPlayState(0, 2) and then onPageChanged(0, 2), which leaves
     * page 0 and enters page 2 if both are attached.
     */
    fun selectTab(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        refreshPlayState(previous, selectedPosition)
        LogUtil.d(
            "homePage",
            "${logTag} Selected tab position: ${selectedPosition}, previous: ${previous}"
        )
        onPageChanged(previous, selectedPosition)
    }

    /**
     * Rebinds every attached page's list only when VipManager's answer differs from isVip, which
     * then flips to match; a second call with no change does nothing.
     */
    fun updateVipState(previous: Int) {
        val curVip = VipManager.isVip(false)
        if (isVip != curVip) {
            isVip = !isVip
            forEachHolder { holder, adapterPos ->
                holder.recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Inflates one page and adds a scroll listener to its inner list; the listener lives as long
     * as the holder, so it is added once per holder and not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(HomeLayout.item_group_pager, parent, false)
        val holder = GroupViewHolder(view)
        holder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Dragging and settling both count as scrolling; when recycling is disabled,
                    // requests of the Glide manager for this list's context are paused.
                    RecyclerView.SCROLL_STATE_SETTLING, RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isScrolling = true
                        if (groupPagerListener?.isRecycleEnabled() == false) {
                            //暂停加载
                            Glide.with(holder.recyclerView.context).pauseRequests()
                        }
                        updateScrollState(holder, recyclerView)
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        //加载恢复
                        if (isScrolling) {
                            if (groupPagerListener?.isRecycleEnabled() == false) {
                                Glide.with(holder.recyclerView.context).resumeRequests()
                            }
                        }
                        isScrolling = false
                        updateScrollState(holder, recyclerView)
                    }
                }
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs for every inner list, including pages that are not selected, and adds to
                // the one shared total.
                scrollOffset += dy
            }
        })
        return holder
    }

    /**
     * Smoothly scrolls the page at select back to its first item, and only if that page is
     * attached.
     */
    fun moveToTop(select: Int) {
        if (select < 0 || select >= itemCount) {
            return
        }
        forEachHolder { holder, pos ->
            if (pos == select) {
                holder.recyclerView.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Sets up a two-column vertical staggered grid on the holder's first bind only, then binds by
     * useVideo. If page 0 still awaits its first entry while resumed, the entry is posted to run
     * after this bind and checked again then, since onResume or selectTab may have done it in the
     * meantime.
     */
    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups[position]
        LogUtil.d(
            "homePage",
            "${logTag} onBindViewHolder ${position}, group id:${group.id}"
        )
        if (holder.recyclerView.layoutManager == null) {
            val manager = StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL
            )
            holder.recyclerView.layoutManager = manager
        }
        if (useVideo) {
            bindVideoHolder(holder, position, group)
        } else {
            bindImageHolder(holder, position, group)
        }
        LogUtil.d(
            "homePage",
            "${logTag} onBindViewHolder firstTime:${firstTime} selectedPosition:${selectedPosition} useVideo:$useVideo"
        )
        if (firstTime && selectedPosition == 0 && isResumed) {
            holder.itemView.post {
                if (firstTime && selectedPosition == 0 && isResumed) onPageChanged(0, 0)
            }
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * Calls onLeave on the page at previous and onEnter on the page at current, each only when it
     * is attached and in range. After the first call, equal previous and current do nothing; the
     * first call skips the leave step. Example: onPageChanged(1, 3) with pages 1 to 3 attached
     * leaves 1, enters 3 and does not touch 2.
     */
    private fun onPageChanged(previous: Int, current: Int) {
        if (!firstTime) {
            if (previous == current) {
                return
            }
        }
        forEachHolder { holder, pos ->
            if (!firstTime) {
                if (previous == pos && previous >= 0 && previous < itemCount) {
                    if (isUseVideo()) {
                        (holder.recyclerView.adapter as? VideoTemplateAdapter?)?.onLeave()
                    } else {
                        (holder.recyclerView.adapter as? TemplateListAdapter?)?.onLeave()
                    }
                }
            }
            if (current == pos && current >= 0 && current < itemCount) {
                if (isUseVideo()) {
                    (holder.recyclerView.adapter as? VideoTemplateAdapter?)?.onEnter()
                } else {
                    (holder.recyclerView.adapter as? TemplateListAdapter?)?.onEnter()
                }
            }
        }
        // Cleared even when no holder was attached, so later binds no longer trigger the first
        // entry.
        firstTime = false
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Looks up the inner list through the parent's view holder at position; gives null when the
     * parent is detached or that page is not laid out.
     */
    fun findRecyclerView(position: Int): RecyclerView? {
        recyclerView?.let { parent ->
            val viewHolder = parent.findViewHolderForAdapterPosition(position)
            viewHolder?.itemView?.let { view ->
                return view.findViewById(GuideIds.rv_template_list)
            }
        }
        return null
    }

    /**
     * Reports through isIdleTop whether the page at select is at its top, and reports true when
     * select is out of range or the pager is detached. The check is posted so it runs after
     * pending layout; if that page is not attached, nothing is reported.
     */
    fun judgeIdleTopGroupChoose(select: Int) {
        if (select < 0 || select >= itemCount) {
            isIdleTop(true)
            return
        }
        if (recyclerView == null) {
            isIdleTop(true)
            return
        }
        forEachHolder { holder, pos ->
            if (pos == select) {
                holder.recyclerView.post {
                    isIdleTop(!holder.recyclerView.canScrollVertically(-1))
                }
            }
        }
    }

    /**
     * Passes isScrolling to the list's adapter, then reports idle-top: true when the inner list
     * cannot scroll up, otherwise true only if scrollOffset is at most 3dp. Example: at 3 px per
     * dp the limit is 9 px, so a total of 8 px still counts as top.
     */
    fun updateScrollState(holder: GroupViewHolder, recyclerView: RecyclerView) {
        // 通知子列表当前滚动状态
        if (useVideo) {
            (recyclerView.adapter as VideoTemplateAdapter?)?.setScrolling(isScrolling)
        } else {
            (recyclerView.adapter as TemplateListAdapter?)?.setScrolling(isScrolling)
        }

        val idleTop1 = holder.recyclerView.canScrollVertically(-1)
        var idleTop = !idleTop1

        if (!idleTop) {
            val pxValue = ThreadUtils.dpToPx(AppContextHolder.getContext(), 3f)
            idleTop = scrollOffset <= pxValue
        }
        isIdleTop.invoke(idleTop)
    }

    /**
     * Reads the dimension only while bottomOffset is 0, so a resource value of 0 is read again on
     * every call.
     */
    private fun ensureBottomOffset(context: Context) {
        if (bottomOffset == 0) {
            bottomOffset =
                context.resources.getDimension(DimenRes.template_list_bottom_space).toInt()
        }
    }

    /**
     * Visits each attached child of the parent that is a GroupViewHolder and passes its
     * bindingAdapterPosition, which is RecyclerView.NO_POSITION (-1) while a holder awaits removal
     * or rebinding; nothing runs when the parent is detached.
     */
    private inline fun forEachHolder(block: (GroupViewHolder, Int) -> Unit) {
        recyclerView?.let { rv ->
            rv.children.forEachIndexed { index, _ ->
                val holder = rv.getChildViewHolder(rv.getChildAt(index))
                val adapterPosition = holder.bindingAdapterPosition
                (holder as? GroupViewHolder)?.let { holderView ->
                    block(holderView, adapterPosition)
                }
            }
        }
    }

    /**
     * Walks the children the same way as forEachHolder and also passes each child's index in the
     * parent's view order.
     */
    private inline fun forEachHolderIndexed(block: (GroupViewHolder, Int, Int) -> Unit) {
        recyclerView?.let { rv ->
            rv.children.forEachIndexed { index, _ ->
                val holder = rv.getChildViewHolder(rv.getChildAt(index))
                val adapterPosition = holder.bindingAdapterPosition
                (holder as? GroupViewHolder)?.let { holderView ->
                    block(holderView, adapterPosition, index)
                }
            }
        }
    }
}
