package res

import gallery.R

/** Layout ids the gallery reads. */
object Layouts {
    @JvmField val dialogPermission = R.layout.dialog_gallery_permission
}
