/*
 * Holds dimen ids from this module's R class; @JvmField turns each into a static field, so Java
 * reads DimenRes.watermark_height directly, not through an INSTANCE getter.
 */
package com.cydelor.base

/**
 * Dimension resource ids that the base module reads by name.
 */
object DimenRes {
    @JvmField
    val report_dialog_height = R.dimen.report_dialog_height
    @JvmField
    val more_popup_item_height = R.dimen.more_popup_item_height
    @JvmField
    val more_popup_margin_end = R.dimen.more_popup_margin_end
    @JvmField
    val more_popup_margin_top = R.dimen.more_popup_margin_top
    /**
     * The field name differs from its resource, message_popup_base_offset, so a search by resource
     * name finds it only here.
     */
    @JvmField
    val messageBaseOffset = R.dimen.message_popup_base_offset
    @JvmField
    val terms_content_height = R.dimen.terms_content_height
    @JvmField
    val terms_content_margin = R.dimen.terms_content_margin
    @JvmField val watermark_height = R.dimen.watermark_height
    @JvmField val watermark_height_multi = R.dimen.watermark_height_multi
    @JvmField val watermark_margin_right = R.dimen.watermark_margin_right
    @JvmField val watermark_margin_top = R.dimen.watermark_margin_top
    /**
     * Bound to other_trial_text_size; the field drops the other_ prefix.
     */
    @JvmField val trial_text_size = R.dimen.other_trial_text_size
}
