/*
 * Builds string analytics parameters from a template item's group name, resource id and category.
 * buildTemplateParams tries the tools-group form first and falls back to a two-key map. logEvent
 * writes to the log only when DEBUG is true.
 */
package app.analytics

import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.LogUtil

/**
 * Helper to build standardized template analytics params and log template events.
 */
object TemplateEventHelper {
    private const val DEBUG = false

    fun buildTemplateParams(item: TemplateItem?): HashMap<String, String> {
        val groupName = item?.groupName
        val resId = item?.resId
        val category = item?.extraObject?.category
        return buildGroupParams(groupName, resId, category)
            ?: hashMapOf(
                "templates" to buildTemplateId(item?.groupName, item?.resId),
                "homefrom" to resolveHomeFrom(item?.extraObject?.category)
            )
    }

    fun buildGroupParams(groupName: String?, resId: Int?, category: Int?): HashMap<String, String>? {
        // Group names are matched exactly and before any space replacement. Only the listed names
        // add tools_type; any other name returns null, which triggers the fallback.
        val toolsType = mapToolsType(groupName) ?: return null
        return hashMapOf(
            "templates" to buildTemplateId(groupName, resId),
            "homefrom" to resolveHomeFrom(category),
            "tools_type" to toolsType
        )
    }

    fun mapToolsType(groupName: String?): String? {
        return when (groupName) {
            "Custom_Ai_Video" -> "AIvideo"
            "AI_Enhance" -> "AIEnhance"
            "Ref_to_Image" -> "AIimage"
            "Ref_to_Video" -> "Reference2video"
            "AI_Expand" -> "AIExpand"
            else -> null
        }
    }

    fun buildTemplateId(groupName: String?, resId: Int?): String {
        val groupPart = groupName?.replace(" ", "_").orEmpty()
        // Spaces become underscores and missing parts get defaults: ("AI Expand", 7) gives
        // AI_Expand_7, and (null, null) gives none_0.
        return (groupPart.ifEmpty { "none" }) + "_" + (resId ?: 0)
    }

    fun resolveHomeFrom(category: Int?): String {
        // Category 1402 gives tools; any other value, including null, gives main.
        return if (category == 1402) "tools" else "main"
    }

    fun resolveQualityLabel(quality: Int?): String {
        return when (quality) {
            1 -> "360p"
            2 -> "720p"
            else -> ""
        }
    }

    fun logEvent(eventName: String, params: Map<String, String>) {
        if (DEBUG) {
            LogUtil.log("ToolsEventTracker", "sendEvent: $eventName params=$params")
        }
    }
}
