/*
 * Bridges AI tool groups into the template model. The isAiTool property decides whether a
 * TemplateItem counts as an AI tool, and transform builds a TemplateItem from an AiLabGroup,
 * imported here under the alias AiTool, filling most fields with fixed values.
 */
package com.cydelor.base.bean

import com.cydelor.base.bean.AiLabGroup as AiTool
import com.cydelor.base.constance.Const

/**
 * The checks run top to bottom and the first match wins. The result is true when the extra
 * object's category equals either of two Const categories, or when the group name is one of five
 * fixed names. A null extraObject only makes the category checks false, so an item with no extra
 * and groupName "AI_Expand" still returns true.
 */
val TemplateItem.isAiTool: Boolean
    get() = when {
        this.extraObject?.category == Const.CATEGORY_AITOOLS -> true
        this.extraObject?.category == Const.CATEGORY_AI_LAB -> true
        this.groupName == "Custom_Ai_Video" -> true
        this.groupName == "AI_Enhance" -> true
        this.groupName == "Ref_to_Image" -> true
        this.groupName == "Ref_to_Video" -> true
        this.groupName == "AI_Expand" -> true
        else -> false
    }


/**
 * Builds a template item for the given AI tool; "Custom_Ai_Video" groups get "6209" in the extra.
 */
fun AiTool.transform() =
    TemplateItem(
        this.groupId,
        this.groupId,
        0L,
        this.showName,
        0,
        0,
        this.shopImgUrl,
        this.shopImgUrl,
        null,
        null,
        null,
        null,
        this.videoPreviewUrl,
        0,
        0,
        "1",
        99999,
        0,
        "",
        0L,
        0,
        0,
        "",
        TemplateExtra(
            "4:3",
            null,
            0,
            null,
            this.groupType,
            null,
            null,
            null,
            null,
            if (this.groupName == "Custom_Ai_Video") "6209" else null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            null
        ),
        null,
        "",
        1,
        0,
        null,
        0,
        "",
        this.groupName,
        0,
        false,
        false,
        0,
        0,
        null,
        null
    )
