package gallery

/**
 * How an editor opens the gallery ([GalleryLauncher]): the option type ("key_gallery_opt", 0 a
 * replace), whether the recent album shows, the slot [index] to replace, the media [galleryType],
 * multi-pick, the VIP album, and the template [category] (-1 none).
 */
data class GalleryConfig(
    val optType: Int,
    val enableRecentLayout: Boolean,
    val index: Int,
    val galleryType: Int,
    val isMulti: Boolean,
    val isShowVipAlbum: Boolean,
    val category: Int,
) {
    /** Gallery switches. */
    companion object {
        /** Whether the gallery shows its face tab (GalleryLayout) or not (GalleryLayoutEx). */
        @JvmField
        var faceTabSwitch: Boolean = false
    }
}

typealias LaunchConfig = GalleryConfig
