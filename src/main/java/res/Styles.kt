package res

import gallery.R

/** Style ids the gallery reads. */
object Styles {
    @JvmField val permissionDialogTheme = R.style.GalleryPermissionDialog
}
