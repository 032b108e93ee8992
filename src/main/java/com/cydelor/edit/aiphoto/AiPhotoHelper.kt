/*
 * Gathers helpers for AI photo and video templates that hold no state of their own. They choose an
 * aspect ratio, name and key templates, read VIP and ad state from AppSettings2 and VipManager,
 * send analytics events, and show an effect guide once.
 */
package com.cydelor.edit.aiphoto

import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import app.editor.effect.ImageRatio
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.VipManager

object AiPhotoHelper {

    // 仅 AI Video 模板按 ratioType 选择比例，否则取第一个选项
    fun pickRatioOption(
        template: TemplateItem,
        ratioOptions: List<ImageRatio>
    ): ImageRatio {
        // ratioOptions must not be empty, since first() throws otherwise. For example, an AI video
        // template with a preview URL and ratioType 3 picks the "1:1" option, ratioType 7 looks
        // for "16:9", and a ratio with no matching option falls back to the first one.
        return if (template.isFrameAiVideo()) {
            val v3PreviewUrl = template.v3PreviewUrl.orEmpty()
            val ratioKey = if (v3PreviewUrl.isEmpty()) {
                ratioOptions.first().ratio
            } else {
                when (template.ratioType) {
                    0 -> "9:16"
                    3 -> "1:1"
                    4 -> "4:3"
                    5 -> "3:4"
                    else -> "16:9"//未知类型就使用16:9的
                }
            }
            ratioOptions.firstOrNull { it.ratio.equals(ratioKey) } ?: ratioOptions.first()
        } else {
            ratioOptions.first()
        }
    }

    /**
     * 获取AI Photo模板展示分类名称
     */
    fun getTemplateCategoryName(template: TemplateItem?): String {
        return when (template?.extraObject?.category) {
            1402 -> "tools"
            else -> "main"
        }
    }

    fun buildTemplateKey(template: TemplateItem?): String {
        // Spaces become underscores: groupName "Hot Picks" with resId 12 gives "Hot_Picks_12", and
        // a null template gives "none_null".
        val safeName = template?.groupName?.replace(" ", "_") ?: "none"
        return "${safeName}_${template?.resId}"
    }

    /**
     * True only for users who are neither VIP nor debug while isAdEditChoose is on.
     */
    fun isProUnlocked(): Boolean {
        val settings = AppSettings2
        return !settings.isVipOrDebug(false) && settings.isAdEditChoose()
    }

    fun isAdAvailable(): Boolean {
        val settings = AppSettings2
        val isNotVip = !settings.isVipOrDebug(false) && settings.isAdEditChoose()
        // Applies the same test and also requires that VipManager holds no vip info.
        return isNotVip && (VipManager.vipInfo == null)
    }

    /**
     * App内事件上传
     */
    fun trackTemplateShow(template: TemplateItem?) {
        val identifier = template?.getIdentifier() ?: ""
        AnalyticsTracker.trackEventWithParams(
            "aivideo_template_show",
            mapOf("templates" to identifier)
        )
    }

    fun trackTemplateGenerate(template: TemplateItem?, photoType: String) {
        val identifier = template?.getIdentifier() ?: ""
        AnalyticsTracker.trackEventWithParams(
            "aivideo_template_generate",
            mapOf(
                "templates" to identifier,
                "phototype" to photoType
            )
        )
    }

    fun trackRatioClick(ratio: String) {
        AnalyticsTracker.trackEventWithParams(
            "ratio_click",
            mapOf("ratio" to ratio)
        )
    }

    fun trackToolsEditShow(
        template: TemplateItem?,
        fromEntryType: String?
    ) {
        AnalyticsTracker.trackEventWithParams(
            "tools_edit_show",
            mapOf(
                "templates" to buildTemplateKey(template),
                "homefrom" to getTemplateCategoryName(template)
            )
        )

        // params is changed in place, so it must be mutable. A non-null fromEntryType overrides
        // homefrom, whereas tools_edit_show above uses the category name, and the same map then
        // goes to both loggers.
        val params = TemplateEventHelper.buildTemplateParams(template)
        fromEntryType?.let { params["homefrom"] = it }

        TemplateEventHelper.logEvent("tools_preview_show", params)
        AnalyticsTracker.trackEventWithParams("tools_preview_show", params)
    }

    fun showGuideIfNeeded(onShowGuide: () -> Unit) {
        val settings = AppSettings2
        if (settings.isShowEffectGuide) {
            // The flag is cleared only after the callback returns, so the guide shows once unless
            // the callback throws.
            onShowGuide()
            settings.setShowEffectGuide(false)
        }
    }
}
