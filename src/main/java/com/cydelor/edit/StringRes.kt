package com.cydelor.edit

import com.cydelor.edit.R

/** String resource ids of the edit screens. */
object StringRes {
    @JvmField val D0 = R.string.ref_d0
    @JvmField val FIRST_LABEL = R.string.ref_first_label
    @JvmField val SECOND_LABEL = R.string.ref_second_label
    @JvmField val THIRD_LABEL = R.string.ref_third_label
    @JvmField val FOURTH_LABEL = R.string.ref_fourth_label
    @JvmField val RATIO_TITLE = R.string.ref_ratio_title
    @JvmField val generate = R.string.ref_generate
    @JvmField val generateFailed = R.string.ref_generate_failed
    @JvmField val hintWithImage = R.string.ref_hint_with_image
    @JvmField val hintWithoutImage = R.string.ref_hint_without_image
    @JvmField val labelTextFirst = R.string.ref_label_text_first
    @JvmField val labelTextOther = R.string.ref_label_text_other
    @JvmField val limitedModuleName = R.string.ref_limited_module_name
    @JvmField val limitedTip = R.string.ref_limited_tip
    @JvmField val networkUnavailable = R.string.ref_network_unavailable
    @JvmField val placeholderTextFirst = R.string.ref_placeholder_text_first
    @JvmField val placeholderTextOther = R.string.ref_placeholder_text_other
    @JvmField val promptClearConfirm = R.string.ref_prompt_clear_confirm
    @JvmField val promptTag1 = R.string.ref_prompt_tag1
    @JvmField val promptTag2 = R.string.ref_prompt_tag2
    @JvmField val promptTag3 = R.string.ref_prompt_tag3
    @JvmField val promptTag4 = R.string.ref_prompt_tag4
    @JvmField val promptTag5 = R.string.ref_prompt_tag5
    @JvmField val promptTag6 = R.string.ref_prompt_tag6
    @JvmField val promptTagText1 = R.string.ref_prompt_tag_text1
    @JvmField val promptTagText2 = R.string.ref_prompt_tag_text2
    @JvmField val promptTagText3 = R.string.ref_prompt_tag_text3
    @JvmField val promptTagText4 = R.string.ref_prompt_tag_text4
    @JvmField val promptTagText5 = R.string.ref_prompt_tag_text5
    @JvmField val promptTagText6 = R.string.ref_prompt_tag_text6
    @JvmField val promptTooLong = R.string.ref_prompt_too_long
    @JvmField val refImageTitle = R.string.ref_ref_image_title
    @JvmField val refToImageTitle = R.string.ref_ref_to_image_title
    @JvmField val refToVideoTitle = R.string.ref_ref_to_video_title
    @JvmField val replaceContentConfirm = R.string.ref_replace_content_confirm
    @JvmField val selectImageFirst = R.string.ref_select_image_first
    @JvmField val stylePromptConfirm = R.string.ref_style_prompt_confirm
}
