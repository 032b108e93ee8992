/*
 * Extension helpers for banners. They work out a banner's cover and video URLs from its
 * TemplateItem, build the pressed/normal color list used by the free-try text, and wrap each
 * template of a TemplateGroup in a BannerItem.
 */
package com.cydelor.home.main.view

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.cydelor.base.bean.BannerItem
import com.cydelor.base.bean.BannerItemData
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.AnimConstants
import video.VideoPathUtils

// cover
fun BannerItem.getCoverUrl(): String {
    // With no template the result is an empty string. Otherwise v2 wins when it is not blank, then
    // v1, then v3 as given. For example, v2 "  " and v1 "a" give "a".
    val template = this.data.template ?: return ""
    return if (template.v2PreviewUrl?.isNotBlank() == true) {
        template.v2PreviewUrl ?: ""
    } else if (template.v1PreviewUrl?.isNotBlank() == true) {
        template.v1PreviewUrl ?: ""
    } else {
        template.v3PreviewUrl ?: ""
    }
}

// video url
fun BannerItem.getVideoUrl(): String {
    val videoUrl = this.data.template?.otherPreviewUrl ?: return ""
    val context = AppContextHolder.getApp()
    if (videoUrl.startsWith("http://", ignoreCase = false)) {
        this.data.template?.otherPreviewUrl = videoUrl.replace("http://", "https://")
    }
    val videoPath = (this.data.template?.otherPreviewUrl ?: "null") + VideoPathUtils.getVideoPath(context)
    LogUtil.log("BannerItem", "videoPath: $videoPath")
    return videoPath
}

fun BannerItem.getTemplate2(): TemplateItem? = this.data.template

/**
 * The pressed state comes first because the empty state set matches every state and must be the
 * fallback. Both colors are resolved from the app context on each call.
 */
fun getTextColorList(): ColorStateList {
    return ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        ), intArrayOf(
            ContextCompat.getColor(AppContextHolder.getApp(), AnimConstants.pressColorId),
            ContextCompat.getColor(AppContextHolder.getApp(), AnimConstants.normalColorId)
        )
    )
}

fun TemplateGroup.toBannerItems(): List<BannerItem> {
    val items = mutableListOf<BannerItem>()
    // A null resourceList gives an empty list. Each template is wrapped with empty strings, false,
    // zeros and null in the other fields.
    this.resourceList?.forEach {template ->
        items.add(
            BannerItem("", "", "",
                BannerItemData(
                    false, 0, 0,
                    "", null, template
                )
            ))
    }
    return items
}
