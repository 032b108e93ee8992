package tracker

import app.analytics.AnalyticsTracker
import com.cydelor.base.bean.TemplateItem

/** Tracks a template being opened in its editor. */
object TemplateTracker {
    @JvmStatic
    fun track(item: TemplateItem) {
        AnalyticsTracker.trackEventWithParams(
            "template_use",
            mapOf("resId" to item.resId.toString(), "group" to (item.groupName ?: ""))
        )
    }
}
