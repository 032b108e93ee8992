/*
 * Converts a ToolGroup into a TemplateItem, using groupId for both leading fields, fixed defaults
 * elsewhere, and the extra's "6209" value only for Custom_Ai_Video groups.
 */
package com.cydelor.base.bean

fun ToolGroup.transform() = TemplateItem(groupId, groupId, 0L,
    showName, 0, 0, null, null, null, null, null, null,
    videoPreviewUrl, 0, 0, "1", 99999, 0, "", 0L, 0, 0, "",
    TemplateExtra("4:3", null, 1402, null, groupType, null, null, null, null,
        if (groupName == "Custom_Ai_Video") "6209" else null,
        null, null, null, null, null, null, null, false, null, null, null
    ), null, "", 1, 0, null, 0, "", groupName,
    reserve = null, groupSort2StoryId = null)
