/*
 * Gives Kotlin names to the edit screens' layout resource ids, exposed as @JvmField so Java reads
 * them as static fields. Each field is only an Int id; inflating it is up to the caller. Field
 * names mix camelCase and snake_case and do not always match the resource name after its edit_
 * prefix.
 */
package com.cydelor.edit

/** Layouts of the edit screens. */
object LayoutIds {
    /**
     * activity_mv_filter and filterActivity hold the same id, edit_activity_mv_filter, so either
     * name inflates the same layout.
     */
    @JvmField val activity_mv_filter = R.layout.edit_activity_mv_filter
    @JvmField val addImageCropLayout = R.layout.edit_add_image_crop_layout
    @JvmField val aiExpand = R.layout.edit_ai_expand
    @JvmField val animated_overlay = R.layout.edit_animated_overlay
    @JvmField val badge_item = R.layout.edit_badge_item
    @JvmField val dialog_loading = R.layout.edit_dialog_loading
    /**
     * The field is named edit, but its resource is edit_edit.
     */
    @JvmField val edit = R.layout.edit_edit
    @JvmField val editorPanel = R.layout.edit_editor_panel
    /**
     * editorPanel, editPanelLayout and panel are three separate layouts.
     */
    @JvmField val editPanelLayout = R.layout.edit_edit_panel_layout
    @JvmField val filterActivity = R.layout.edit_activity_mv_filter
    @JvmField val filterPanel = R.layout.edit_filter_panel
    @JvmField val frameImage = R.layout.edit_frame_image
    @JvmField val image_item = R.layout.edit_image_item
    @JvmField val image_strip = R.layout.edit_image_strip
    @JvmField val imageTextLayout = R.layout.edit_image_text_layout
    @JvmField val itemExampleIcon = R.layout.edit_item_example_icon
    @JvmField val layout_combine_editor_popwindow = R.layout.edit_layout_combine_editor_popwindow
    @JvmField val layout_filter_photo_item = R.layout.edit_layout_filter_photo_item
    @JvmField val layout_music_panel = R.layout.edit_layout_music_panel
    @JvmField val panel = R.layout.edit_panel
    @JvmField val playerOverlay = R.layout.edit_player_overlay
    @JvmField val progress = R.layout.edit_progress
    @JvmField val progress_item = R.layout.edit_progress_item
    @JvmField val qualitySwitchButton = R.layout.edit_quality_switch_button
    @JvmField val radiusCard = R.layout.edit_radius_card
    @JvmField val recycler = R.layout.edit_recycler
    @JvmField val share_preview = R.layout.edit_share_preview
    @JvmField val stickerItem = R.layout.edit_sticker_item
    @JvmField val thumbnailItem = R.layout.edit_thumbnail_item
    @JvmField val unlockConfirm = R.layout.edit_unlock_confirm
    @JvmField val video_preview = R.layout.edit_video_preview
    @JvmField val video_timeline = R.layout.edit_video_timeline
    @JvmField val videoCropLayout = R.layout.edit_video_crop_layout
    @JvmField val musicItem = R.layout.edit_music_item
    @JvmField val processBarItem = R.layout.edit_process_bar_item
    @JvmField val previewPanel = R.layout.edit_preview_panel
    @JvmField val aiPhotoCrop = R.layout.edit_ai_photo_crop
    @JvmField val aiToolVideoHug = R.layout.edit_ai_tool_video_hug
}
