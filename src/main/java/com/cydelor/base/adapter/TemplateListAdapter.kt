package com.cydelor.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.HomeLayout
import com.cydelor.home.main.adapter.ImageViewHolder
import com.cydelor.home.main.adapter.MediaViewHolder
import com.cydelor.home.main.adapter.WebpSupportAdapter
import com.cydelor.home.main.adapter.bindTemplate
import com.cydelor.home.main.adapter.startAnim

/**
 * One tab's templates in a two-column grid: each item shows its cover and name, and a tap hands
 * (position, item, group) to clickBlock. Only the selected page plays the animated covers.
 * from names the host screen: 0 the share page, 1 the home page.
 */
open class TemplateListAdapter(
    private val from: Int,
    group: TemplateGroup,
    private val clickBlock: (index: Int, item: TemplateItem, group: TemplateGroup) -> Unit
) : WebpSupportAdapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Per host screen (the from value), the cover heights already worked out, by resId, so a
         * rebind keeps the staggered grid steady. A host clears its entry when it is destroyed.
         */
        val cache = HashMap<Int, HashMap<Int, Int>>()
    }

    override val tag: String = "TemplateListAdapter"
    private var group: TemplateGroup = group
    override var items: List<TemplateItem> = group.resourceList ?: arrayListOf()
        protected set
    protected val tracker = TemplateShowTracker()
    private var boundRecyclerView: RecyclerView? = null
    protected var selectedPage = false
        private set
    private var tabPosition = 0
    private var scrolling = false
    /** The item layout's own height, kept for items without a ratio on a reused view. */
    private var layoutItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private val trackerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.post { tracker.reportVisibleRange() }
            }
        }
    }

    init {
        tracker.items = items
        tracker.fromPage = if (from == 0) "share" else "home"
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(HomeLayout.item_template_list, parent, false)
        itemView.layoutParams?.let { layoutItemHeight = it.height }
        return MediaViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MediaViewHolder) return
        val item = items[position]
        applyCoverHeight(holder, item)
        holder.bindTemplate(item, false, tracker)
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION || pos >= items.size) return@setOnClickListener
            if (!DoubleClickUtils.isFastClickWithin(300)) return@setOnClickListener
            LogUtil.d("homePage", "$tag click tab:$tabPosition pos:$pos resId:${items[pos].resId}")
            clickBlock(pos, items[pos], group)
        }
        tracker.resumeDeferredRefresh()
    }

    /**
     * The cover takes the template's ratio ("w:h") over the column width; items without a ratio
     * keep the layout's height.
     */
    private fun applyCoverHeight(holder: MediaViewHolder, item: TemplateItem) {
        val heights = cache.getOrPut(from) { HashMap() }
        val height = heights[item.resId] ?: run {
            val width = boundRecyclerView?.width ?: 0
            val parts = item.videoRatio?.split(":")?.mapNotNull { it.trim().toFloatOrNull() }
            if (parts == null || parts.size != 2 || parts[0] <= 0f || width <= 0) {
                layoutItemHeight
            } else {
                (width / 2f * parts[1] / parts[0]).toInt().also { heights[item.resId] = it }
            }
        }
        holder.itemView.layoutParams?.let {
            it.height = height
            holder.itemView.layoutParams = it
        }
    }

    /** Only the selected page plays its animated covers. */
    override fun startAnimation(data: TemplateItem, holder: ImageViewHolder) {
        if (selectedPage) {
            holder.getImageView().startAnim(data, tracker)
        }
    }

    fun setSelectedPage(selected: Boolean) {
        selectedPage = selected
    }

    fun setSelectedTab(selected: Boolean) = setSelectedPage(selected)

    fun setTabPosition(position: Int) {
        tabPosition = position
    }

    fun setGroup(group: TemplateGroup) {
        this.group = group
    }

    fun updateGroup(group: TemplateGroup) = setGroup(group)

    fun currentGroup(): TemplateGroup? = group

    fun setData(list: List<TemplateItem>) {
        items = list
        tracker.items = list
    }

    fun setResourceList(list: List<TemplateItem>) = setData(list)

    fun updateItems(list: List<TemplateItem>) = setData(list)

    /**
     * Keeps the list that clicks and the show tracker read positions from; the tracker's scroll
     * listener moves with it.
     */
    fun bindRecyclerView(recyclerView: RecyclerView) {
        if (boundRecyclerView === recyclerView) return
        boundRecyclerView?.removeOnScrollListener(trackerScrollListener)
        boundRecyclerView = recyclerView
        tracker.recyclerView = recyclerView
        recyclerView.addOnScrollListener(trackerScrollListener)
        recyclerView.post { tracker.reportVisibleRange() }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) = bindRecyclerView(recyclerView)

    fun setScrolling(isScrolling: Boolean) {
        val wasScrolling = scrolling
        scrolling = isScrolling
        if (wasScrolling && !isScrolling && selectedPage) {
            refresh()
        }
    }

    /** The page becomes the shown tab: its visible covers play and its shows are reported. */
    fun onEnter() {
        selectedPage = true
        startVisibleAnimations()
        boundRecyclerView?.post { tracker.reportVisibleRange() }
    }

    /** The page is left: every cover stops and the next visit reports its shows again. */
    fun onLeave() {
        selectedPage = false
        stopAllAnimations()
        tracker.reset()
    }

    fun onPause() {
        stopAllAnimations()
    }

    fun onResume() {
        if (selectedPage) {
            resumeAnimations()
        }
    }

    fun refreshPlayState(selected: Boolean) {
        selectedPage = selected
        if (selected) {
            startVisibleAnimations()
        } else {
            stopAllAnimations()
        }
    }

    private fun stopAllAnimations() {
        forEachHolder { holder, _ -> stopAnimation(holder) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(trackerScrollListener)
        if (boundRecyclerView === recyclerView) {
            boundRecyclerView = null
            tracker.recyclerView = null
        }
    }
}
