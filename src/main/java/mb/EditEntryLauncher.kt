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
        val postcard = TemplateNavigator.postcard(item).withBoolean("key_notice_showed", noticeShowed)
        com.cydelor.base.util.ActivityRouter.navigate(postcard, activity)
    }
}
