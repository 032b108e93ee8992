/*
 * Holds the template list the pager shows and, in loaded, the positions whose video has reached
 * the ready state, as the screen reports through updateLoadState(). A change there rebinds only
 * the cover visibility through a payload, while a full bind also sets the title, its click and the
 * cover image. The paused flag and the status-bar height are set by the screen and read back, the
 * height only when a page view is created.
 */
package com.cydelor.home.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.TemplateTitleUtils
import com.cydelor.base.bean.DesignerBean
import com.cydelor.base.bean.TemplateItem
import com.cydelor.home.R

/**
 * The detail pager's pages: one full-screen page per template, showing its cover and name. The
 * video of the current page plays in the screen's own player (DetailPagerController) above it.
 */
class DetailVerticalAdapter(
    val data: MutableList<TemplateItem>,
    private val designers: List<DesignerBean.Designer>,
    private val listener: Listener,
    private val useButton: TextView
) : RecyclerView.Adapter<DetailVerticalAdapter.PageHolder>() {

    interface Listener {
        fun isScrollLocked(): Boolean
        fun onDesignerClick()
        fun isHostDestroyed(): Boolean
    }

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_detail_cover)
        val name: TextView = view.findViewById(R.id.tv_detail_name)
    }

    private var statusBarHeight = 0
    private var currentPosition = 0
    /**
     * Stores positions, not items: after the list changes, a stored position refers to whatever
     * template now sits there, until releasePlayer() clears the set.
     */
    private val loaded = HashSet<Int>()
    private var paused = false

    fun setStatusBarHeight(height: Int) {
        statusBarHeight = height
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun getCurrentPosition(): Int = currentPosition

    /** The designer of the template at [position], when the server named one. */
    fun getDesigner(position: Int): DesignerBean.Designer? = designers.getOrNull(position)

    /** Hides the cover of a page once its video shows (and shows it again while loading). */
    fun updateLoadState(isLoaded: Boolean, position: Int) {
        if (isLoaded) loaded.add(position) else loaded.remove(position)
        // Positions outside the list are still recorded, but nothing is redrawn for them.
        if (position in data.indices) notifyItemChanged(position, PAYLOAD_LOAD_STATE)
    }

    fun isLoaded(position: Int): Boolean = loaded.contains(position)

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
    }

    fun isPaused(): Boolean = paused

    /** The player lives in the screen; leaving the screen forgets which pages showed their video. */
    fun releasePlayer() {
        loaded.clear()
    }

    fun resumePlayer() {
        paused = false
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_vertical, parent, false)
        // Read only here, so a height set after pages were created leaves those pages with their
        // old padding.
        view.setPadding(0, statusBarHeight, 0, 0)
        return PageHolder(view)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val item = data[position]
        holder.name.text = TemplateTitleUtils.getTitle(item)
        holder.name.setOnClickListener { listener.onDesignerClick() }
        bindLoadState(holder, position)
        // Glide is not started for a destroyed host; the title and the cover visibility are still
        // bound.
        if (!listener.isHostDestroyed()) {
            val url = item.previewUrl ?: item.iconUrl
            Glide.with(holder.cover).load(url).placeholder(R.drawable.bg_detail_placeholder).into(holder.cover)
        }
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int, payloads: MutableList<Any>) {
        // A load-state payload only toggles the cover, so the image is not loaded again; any other
        // update falls back to a full bind.
        if (payloads.contains(PAYLOAD_LOAD_STATE)) {
            bindLoadState(holder, position)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    private fun bindLoadState(holder: PageHolder, position: Int) {
        // The cover hides only when the page has both reported loaded and has a video: a
        // cover-only page reported as loaded keeps its cover, which is all it shows.
        holder.cover.visibility = if (loaded.contains(position) && hasVideo(data[position])) View.INVISIBLE else View.VISIBLE
    }

    private fun hasVideo(item: TemplateItem) = !item.videoPreviewUrl.isNullOrEmpty()

    companion object {
        private const val PAYLOAD_LOAD_STATE = "load_state"
    }
}
