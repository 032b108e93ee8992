package fail

import android.app.Activity
import app.analytics.AnalyticsTracker
import com.cydelor.base.bean.TemplateItem

/** Reports an AI task that ended without a result file. */
object ExportFailHandler {
    @JvmStatic
    fun handle(item: TemplateItem?, activity: Activity) {
        AnalyticsTracker.trackEvent(
            "template_export_fail", "templates",
            "${(item?.groupName ?: "none").replace(" ", "_")}_${item?.resId}"
        )
    }
}
