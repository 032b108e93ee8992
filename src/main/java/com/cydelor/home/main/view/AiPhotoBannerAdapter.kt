/*
 * Binds BannerItem data into AiPhotoBannerHolder pages for a banner view. createHolder inflates
 * one AiPhotoBannerBinding per page, and bindView loads the cover with Glide, sets the
 * pressed/normal colors on the free-try text and routes its clicks to the supplied listener. A
 * holder is released when it is detached from the window, unless its Activity is already
 * destroyed. destroy() releases every holder the base adapter still tracks.
 */
package com.cydelor.home.main.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import banner.BaseBannerAdapter
import listener.ItemClickListener
import com.bumptech.glide.Glide
import com.cydelor.base.bean.BannerItem
import com.cydelor.base.engine.isActivityDestroyed
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import databinding.AiPhotoBannerBinding

class AiPhotoBannerAdapter(
    private val clickListener: ItemClickListener<BannerItem>
): BaseBannerAdapter<BannerItem, AiPhotoBannerHolder>() {
    private val tag = "AiPhotoHomeBannerAdapter"

    /**
     * Walks every entry the base adapter keeps in getHolders(); entries with a null holder are
     * skipped through the safe call.
     */
    public fun destroy() {
        for (entry in getHolders()) {
            entry.value?.release()
        }
    }

    override fun bindView(
        viewHolder: AiPhotoBannerHolder?,
        realData: BannerItem?,
        position: Int,
        viewType: Int
    ) {
        // With a null holder or item nothing is rebound, so the page keeps whatever it showed
        // before.
        if (viewHolder == null || realData == null) return
        val coverUrl = realData.getCoverUrl()
        Glide.with(viewHolder.getCoverView().context)
            .asBitmap()
            .load(coverUrl)
            .into(viewHolder.getCoverView())
        viewHolder.getFreeTryView().setTextColor(getTextColorList())

        viewHolder.getFreeTryView().setOnClickListener {
            // The listener gets the item and its position only when
            // DoubleClickUtils.isFastClickWithin(200) returns true.
            if (DoubleClickUtils.isFastClickWithin(200)) {
                clickListener.onItemClick(realData, position)
            }
        }

        LogUtil.log(tag, "onBindView. position=$position, holder=$viewHolder")
    }

    override fun createHolder(parent: ViewGroup?, viewType: Int): AiPhotoBannerHolder {
        // Falls back to the application context when no parent is given; attachToRoot is false
        // because the pager attaches the view itself.
        val context = parent?.context ?: AppContextHolder.getApp()
        val viewBinding = AiPhotoBannerBinding.inflate(LayoutInflater.from(context), parent, false)
        return AiPhotoBannerHolder(viewBinding)
    }

    override fun onViewAttachedToWindow(holder: AiPhotoBannerHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: AiPhotoBannerHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only an Activity context gets the destroyed check; any other context always goes on to
        // release.
        val context: Context = holder.itemView.context
        // Skip release when the hosting activity is already destroyed.
        if (context is Activity) {
            if (context.isActivityDestroyed) return
        }
        holder.release()
    }
}
