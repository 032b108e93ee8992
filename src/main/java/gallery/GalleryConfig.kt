package gallery

/** Gallery switches. */
object GalleryConfig {
    /** Whether the gallery shows its face tab (GalleryLayout) or not (GalleryLayoutEx). */
    @JvmField
    var faceTabSwitch: Boolean = false
}
