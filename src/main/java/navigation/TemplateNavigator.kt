package navigation

import android.app.Activity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.util.ActivityRouter

/**
 * Opens the editor a template is made with: an AI tool its tool screen (the photo tools the gallery
 * first), an AI video template the AI video editor, any other template the gallery to pick the
 * photos it takes on to its generation.
 * The template goes along whole (key_mv_entry_info; key_gallery_template for the gallery).
 */
object TemplateNavigator {
    /** The gallery's option ("key_gallery_opt") that takes the picked photos on (0 replaces, 1 hands back). */
    const val GALLERY_TAKE_ON = 2

    /** The route that makes [item]. */
    @JvmStatic
    fun routeOf(item: TemplateItem): String = when {
        item.isAiTool -> when (item.groupName) {
            "Ref_to_Image" -> "/edit/aiphoto_ref_to_image"
            "Ref_to_Video" -> "/edit/aiphoto_ref_to_video"
            "AI_Enhance", "AI_Erase", "AI_Expand" -> "/gallery/gallery"
            else -> "/edit/aiphoto_ai_tool_hug"
        }
        item.category.isAiVideo() -> "/edit/aiphoto_ai_video_hug"
        else -> "/gallery/gallery"
    }

    /** The way to [item]'s editor (its route and the template), for a caller to add to. */
    @JvmStatic
    fun postcard(item: TemplateItem) = ArouterHelper.getInstance()
        .build(routeOf(item))
        .withParcelable("key_mv_entry_info", item)
        .withParcelable("key_gallery_template", item)
        .withInt("key_gallery_opt", GALLERY_TAKE_ON)
        .withString("key_intent_category_type", item.category.toString())

    @JvmStatic
    fun navigate(item: TemplateItem, activity: Activity) = ActivityRouter.navigate(postcard(item), activity)

    @JvmStatic
    fun navigateToTemplate(item: TemplateItem, activity: Activity) = navigate(item, activity)
}
