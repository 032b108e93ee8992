package mb

import android.app.Activity
import com.cydelor.base.bean.TemplateItem
import navigation.TemplateNavigator

/**
 * Opens the editor a template is made with (see [TemplateNavigator]); [noticeShowed] tells it the
 * face guide was already shown ("key_notice_showed").
 */
object EditEntryLauncher {
    @JvmStatic
    fun launch(item: TemplateItem, activity: Activity, noticeShowed: Boolean = false) {
        val postcard = com.cydelor.base.ArouterHelper.getInstance()
            .build(TemplateNavigator.routeOf(item))
            .withParcelable("key_mv_entry_info", item)
            .withParcelable("key_gallery_template", item)
            .withString("key_intent_category_type", item.category.toString())
            .withInt("key_gallery_opt", TemplateNavigator.GALLERY_TAKE_ON)
            .withBoolean("key_notice_showed", noticeShowed)
        com.cydelor.base.util.ActivityRouter.navigate(postcard, activity)
    }
}
