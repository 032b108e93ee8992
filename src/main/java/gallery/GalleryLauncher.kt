/*
 * Turns a GalleryConfig into one route request for the gallery and starts it for a result. Every
 * entry point here, including GalleryRouter and EditLauncher, forwards to open, so all callers
 * send the same extras. launch prefers item over template when both are given.
 */
package gallery

import android.app.Activity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.album.Property
import com.cydelor.base.bean.TemplateItem

/**
 * Opens the gallery ("/gallery/gallery") from an editor for a result under [requestCode]; in a
 * replace (option type 0) the pick comes back as the "key_gallery_rp_data" of the config's slot.
 */
object GalleryLauncher {

    @JvmStatic
    fun open(config: GalleryConfig, activity: Activity, requestCode: Int, templateItem: TemplateItem? = null) {
        val postcard = ArouterHelper.getInstance().build("/gallery/gallery")
            .withInt("key_gallery_opt", config.optType)
            .withParcelable("key_gallery_template", templateItem)
            .withParcelable("key_gallery_property", Property(enableRecentLayout = config.enableRecentLayout, type = config.galleryType))
        // Only a replace (option type 0) carries the slot index; other option types leave the
        // replace data out.
        if (config.optType == 0) {
            postcard.withParcelable("key_gallery_rp_data", AlbumReplaceDataParcelable(index = config.index))
        }
        // A negative category adds no extra. Any other value is sent as a string, so 3 becomes
        // "3".
        if (config.category >= 0) {
            postcard.withString("key_intent_category_type", config.category.toString())
        }
        // Starting with a request code delivers the pick back to activity as a result for that
        // code.
        postcard.navigation(activity, requestCode)
    }

    @JvmStatic
    fun openGallery(config: GalleryConfig, activity: Activity, requestCode: Int, templateItem: TemplateItem? = null) =
        open(config, activity, requestCode, templateItem)

    @JvmStatic
    fun launch(config: GalleryConfig, activity: Activity, requestCode: Int, item: TemplateItem? = null, template: TemplateItem? = null) =
        open(config, activity, requestCode, item ?: template)
}

object GalleryRouter {
    @JvmStatic
    fun openGallery(config: GalleryConfig, activity: Activity, requestCode: Int, templateItem: TemplateItem? = null) =
        GalleryLauncher.open(config, activity, requestCode, templateItem)
}

object EditLauncher {
    @JvmStatic
    fun launch(config: GalleryConfig, activity: Activity, requestCode: Int, templateItem: TemplateItem? = null) =
        GalleryLauncher.open(config, activity, requestCode, templateItem)
}
