/*
 * Plays WebP animations only for item views that are actually on screen, and stops or releases the
 * others. Subclasses supply tag and items; item positions index into items, and holders that are
 * not ImageViewHolder are never animated or cleared. Attaching to a RecyclerView stores it and
 * adds a scroll listener. That listener starts visible animations when scrolling stops and stops
 * hidden ones while the list moves; detaching removes the listener and the stored view. Window
 * attach, window detach and recycling handle single holders. pauseAnimations, resumeAnimations,
 * refresh and recycleWebp let the owner act on all current children.
 */
package com.cydelor.home.main.adapter

import android.graphics.Rect
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.isContextDestroyed
import com.cydelor.base.engine.stopWebpAnimation
import com.cydelor.common.utils.LogUtil

/**
 * 自适应动画图加载：只播放可见项的WebP动画
 */
abstract class WebpSupportAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract val tag: String
    abstract val items: List<TemplateItem>

    // 当前绑定的RecyclerView
    private var recyclerView: RecyclerView? = null

    // 当前添加到RecyclerView上的滚动监听
    private var scrollListener: RecyclerView.OnScrollListener? = null

    // 在onAttachedToRecyclerView中添加滚动监听
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // This listener is added every time the adapter attaches to a RecyclerView.
        // onDetachedFromRecyclerView removes it again and clears the stored reference.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 滚动停止时，开始播放可见项的动画
                        LogUtil.log(tag, "onScrollStateChanged: IDLE, starting visible animations")
                        startVisibleAnimations()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING,
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        // 滚动时，停止不可见项的动画
                        stopInvisibleAnimations()
                    }
                }
            }
        }.also { scrollListener = it })
        // 确保在布局完成后开始播放动画
        recyclerView.post {
            LogUtil.log(tag, "onAttachedToRecyclerView: layout completed, starting initial visible animations")
            startVisibleAnimations()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        LogUtil.log(tag, "onDetachedFromRecyclerView: $recyclerView")
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        if (holder is ImageViewHolder) {
            // bindingAdapterPosition is -1 when the holder has no adapter position, and the range
            // check below also skips a trailing placeholder at items.size.
            val position = holder.bindingAdapterPosition
            // 检查位置是否有效
            if (position >= 0 && position < items.size) {
                // 使用post确保在布局完成后执行可见性检查
                holder.itemView.post {
                    val rect = Rect()
                    // getLocalVisibleRect is true when any part of the view is on screen, so a
                    // partly shown cell starts animating.
                    val isVisible = holder.itemView.getLocalVisibleRect(rect)
                    LogUtil.log(tag, "onViewAttachedToWindow: position=$position, isVisible=$isVisible")
                    if (isVisible) {
                        LogUtil.log(tag, "onViewAttachedToWindow: starting animation for position $position")
                        startAnimation(items[position], holder)
                    } else {
                        LogUtil.log(tag, "onViewAttachedToWindow: skipping animation for position $position (not visible)")
                    }
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        if (holder is ImageViewHolder) {
            val position = holder.bindingAdapterPosition
            LogUtil.log(tag, "onViewDetachedFromWindow: position=$position, stopping animation")
            stopAnimation(holder)
            // After the animation stops, clearing the Glide request releases the image of a cell
            // that has left the window.
            with(Glide.with(holder.itemView)) {
                clear(holder.getImageView())
            }
        }
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        if (holder is ImageViewHolder) {
            val itemView = holder.getImageView()
            // Glide is only used while the view's context is not destroyed.
            itemView.context?.takeIf { !it.isContextDestroyed }?.let {
                with(Glide.with(it)) {
                    clear(holder.getImageView())
                }
            }
        }
    }

    // 开始播放动画
    open fun startAnimation(data: TemplateItem, holder: ImageViewHolder) {
        // Adapters that must pass more to startAnim, such as a show tracker, override this.
        holder.getImageView().startAnim(data)
    }

    // 停止播放动画
    fun stopAnimation(holder: ImageViewHolder) {
        holder.getImageView().stopWebpAnimation()
    }

    // 获取当前可见项的位置
    fun getVisibleItemPositions(): List<Int> {
        val visiblePositions = mutableListOf<Int>()
        val recyclerView = this.recyclerView

        if (recyclerView != null) {
            recyclerView.children.forEach { view ->
                val child = view
                val position = recyclerView.getChildViewHolder(child).bindingAdapterPosition
                // A child counts as visible when its position is a real item index and some part
                // of it is on screen; for example, children at positions 4 to 7 with only 5 and 6
                // on screen give [5, 6].
                if (position in 0 until items.size
                    && child.getLocalVisibleRect(Rect())
                ) {
                    visiblePositions.add(position)
                }
            }
        }

        LogUtil.log(tag, "getVisibleItemPositions: $visiblePositions")
        return visiblePositions
    }

    fun forEachHolder(callback: (holder: ImageViewHolder, position: Int) -> Unit) {
        val recyclerView = this.recyclerView ?: return
        recyclerView.children.forEachIndexed { index, view ->
            val child = view
            val holder = recyclerView.getChildViewHolder(child)
            LogUtil.log(tag, "holderForeach index: $index")
            // The position can be -1 for a child without an adapter position; callers index items
            // only after checking it.
            val position = holder.bindingAdapterPosition
            if (holder is ImageViewHolder) {
                callback(holder, position)
            }
        }
    }

    // 供外部调用的方法
    fun pauseAnimations() {
        // Stops only the animations of off-screen children; visible ones keep playing.
        stopInvisibleAnimations()
    }

    fun resumeAnimations() {
        // 重新播放可见项动画
        LogUtil.log(tag, "onResume: starting visible animations")
        startVisibleAnimations()
    }

    fun recycleWebp() {
        // Clears the Glide requests of all current ImageViewHolder children without changing
        // adapter data.
        forEachHolder { holder, adapterPosition ->
            LogUtil.log(tag, "recycleWebp! adapterPosition:$adapterPosition")
            holder.getImageView().context?.takeIf { !it.isContextDestroyed }?.let {
                with(Glide.with(it)) {
                    clear(holder.getImageView())
                }
            }
        }
    }

    fun refresh() {
        LogUtil.log(tag, "refresh: starting visible animations")
        // With visible positions [5, 6] among children 4 to 7, this starts 5 and 6 and then stops
        // 4 and 7.
        startVisibleAnimations()
        stopInvisibleAnimations()
    }

    // 只播放可见项动画
    fun startVisibleAnimations() {
        // Visibility is computed once, before the loop, and only children whose position is in
        // that list are started.
        val visiblePositions = getVisibleItemPositions()
        LogUtil.log(tag, "startVisibleAnimations: visible items count = ${visiblePositions.size}, positions = $visiblePositions")
        forEachHolder { holder, position ->
            if (position in visiblePositions) {
                LogUtil.log(tag, "webpAnimation: starting animation for position $position, templateId: ${items[position].resId}")
                startAnimation(items[position], holder)
            } else {
                LogUtil.log(tag, "startVisibleAnimations: skipping position $position (not visible)")
            }
        }
    }

    fun stopInvisibleAnimations() {
        val visiblePositions = getVisibleItemPositions()
        forEachHolder { holder, position ->
            if (position !in visiblePositions) {
                LogUtil.log(tag, "stopInvisibleAnimations: stopping animation for position $position")
                // getOrNull is used because the position may be -1 or the placeholder index, and
                // neither one is in items.
                LogUtil.log(tag, "webpAnimation: stop animation for position $position, templateId: ${items.getOrNull(position)?.resId}")
                stopAnimation(holder)
            }
        }
    }

}
