/*
 * Gathers layout ids as static fields through @JvmField, so Java and Kotlin read them the same
 * way.
 */
package com.cydelor.base

/**
 * Layout resource ids that the base module reads by name.
 */
object LayoutRes {
    @JvmField
    val dialog_permission_tip = R.layout.dialog_permission_tip
    @JvmField
    val dialog_terms = R.layout.dialog_terms
    @JvmField
    val dialog_report = R.layout.dialog_report
    @JvmField
    val popup_detail_more = R.layout.popup_detail_more
    @JvmField
    val view_face_fusion_progress = R.layout.view_face_fusion_progress
    @JvmField
    val messagePopup = R.layout.popup_message
    /**
     * Points at other_dialog_tip, not at a layout named dialog_tip.
     */
    @JvmField val dialog_tip = R.layout.other_dialog_tip
}
