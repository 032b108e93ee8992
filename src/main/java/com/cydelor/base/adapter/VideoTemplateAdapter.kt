package com.cydelor.base.adapter

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.loadVideo
import com.cydelor.home.GuideImageRes
import com.cydelor.home.main.adapter.ImageViewHolder

/**
 * The home page's template list for the video layout: the same items and callbacks as
 * TemplateListAdapter, but a visible item on the selected page plays its short video preview
 * (falling back to the animated cover when it has none).
 */
class VideoTemplateAdapter(
    group: TemplateGroup,
    clickBlock: (index: Int, item: TemplateItem, group: TemplateGroup) -> Unit
) : TemplateListAdapter(1, group, clickBlock) {

    override val tag: String = "VideoTemplateAdapter"

    override fun startAnimation(data: TemplateItem, holder: ImageViewHolder) {
        val videoUrl = data.videoPreviewUrl
        if (videoUrl.isNullOrEmpty()) {
            super.startAnimation(data, holder)
            return
        }
        if (selectedPage) {
            holder.getImageView().loadVideo(videoUrl, GuideImageRes.placeholderRes, 3, data, tracker)
        }
    }
}
