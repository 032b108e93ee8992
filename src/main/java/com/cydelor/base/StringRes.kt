/*
 * Exposes string ids as static fields through @JvmField; each value is only the int id, so the
 * text still has to be resolved through a Context's resources, which pick the locale.
 */
package com.cydelor.base

/**
 * String resource ids that the base module reads by name.
 */
object StringRes {
    /**
     * Every field is set once, when StringRes is first touched, because Kotlin object
     * initialization assigns them all then.
     */
    @JvmField
    val app_name = R.string.app_name
    @JvmField
    val report_template_title = R.string.report_template_title
    @JvmField
    val report_template_message = R.string.report_template_message
    @JvmField
    val report_designer_title = R.string.report_designer_title
    @JvmField
    val report_designer_message = R.string.report_designer_message
    @JvmField
    val report_chooser_title = R.string.report_chooser_title
    @JvmField
    val report_send_failed = R.string.report_send_failed
    @JvmField
    val app_name_format = R.string.app_name_format
    @JvmField
    val dislike_success = R.string.dislike_success
    @JvmField
    val more_close_tip = R.string.more_close_tip
    @JvmField
    val face_fusion_success = R.string.face_fusion_success
    /**
     * From here on the field names are camelCase while the resources are snake_case, e.g.
     * cameraPermissionRequest is camera_permission_request.
     */
    @JvmField
    val cameraPermissionRequest = R.string.camera_permission_request
    @JvmField
    val cameraPermissionSettings = R.string.camera_permission_settings
    @JvmField
    val galleryPermissionRequest = R.string.gallery_permission_request
    @JvmField
    val galleryPermissionSettings = R.string.gallery_permission_settings
    @JvmField
    val galleryPermissionGuide = R.string.gallery_permission_guide
    @JvmField
    val notificationPermissionRequest = R.string.notification_permission_request
    @JvmField
    val notificationPermissionSettings = R.string.notification_permission_settings
    @JvmField
    val terms_title = R.string.terms_title
    @JvmField
    val terms_copy_content = R.string.terms_copy_content
    @JvmField
    val terms_intro = R.string.terms_intro
    @JvmField
    val terms_of_service = R.string.terms_of_service
    @JvmField
    val terms_and = R.string.terms_and
    @JvmField
    val privacy_policy = R.string.privacy_policy
    @JvmField
    val terms_end = R.string.terms_end
    /**
     * Named first_entry_tip here but bound to detail_first_entry_tip.
     */
    @JvmField
    val first_entry_tip = R.string.detail_first_entry_tip
    /**
     * This field and the five below drop the other_ prefix their resources carry, e.g.
     * trial_tip_first is other_trial_tip_first.
     */
    @JvmField val trial_tip_first = R.string.other_trial_tip_first
    @JvmField val trial_tip_second = R.string.other_trial_tip_second
    @JvmField val restore_success = R.string.other_restore_success
    @JvmField val restore_failed = R.string.other_restore_failed
    @JvmField val yearly_price_format = R.string.other_yearly_price_format
    @JvmField val yearly_price_default = R.string.other_yearly_price_default
}
