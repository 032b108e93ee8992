/*
 * Handles a template's use action. It logs a deep-link click with result use when the shared flag
 * is set and a source name exists, then routes by template type. AI video templates and templates
 * for which isQWenMulit holds each open their own edit route, with the template passed as a
 * parcelable. Every other template goes to TemplateNavigator.
 */
package com.cydelor.home.main.fragment

import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.getIdentifier
import com.cydelor.base.util.ActivityRouter
import kotlin.jvm.internal.Ref
import app.analytics.AnalyticsTracker
import navigation.TemplateNavigator

internal class TemplateUseHandler(
    private val ref: Ref.BooleanRef,
    private val fragment: AiPhotoTemplatesFragment,
    private val activity: androidx.fragment.app.FragmentActivity
) : (TemplateItem) -> Unit {
    override fun invoke(template: TemplateItem) {
        val sourceName = fragment.getSourceName()
        if (ref.element && !sourceName.isNullOrEmpty()) {
            AnalyticsTracker.logEvent(
                "deeplink_template_click",
                hashMapOf(
                    "templates" to template.getIdentifier(),
                    "source" to sourceName,
                    "result" to "use"
                )
            )
        }
        when {
            // Order matters: a template that is both an AI video and isQWenMulit takes this first
            // route.
            template.category.isAiVideo() -> {
                val postcard = ArouterHelper.getRouter()
                    .build("/edit/aiphoto_ai_video_hug")
                    .withParcelable("key_mv_entry_info", template)
                ActivityRouter.navigateWithOptions(postcard, activity)
            }
            template.isQWenMulit() -> {
                val postcard = ArouterHelper.getRouter()
                    .build("/edit/aiphotograph_ai_video_edit")
                    .withParcelable("key_mv_entry_info", template)
                ActivityRouter.navigateWithOptions(postcard, activity)
            }
            else -> TemplateNavigator.navigate(template, activity)
        }
    }
}
