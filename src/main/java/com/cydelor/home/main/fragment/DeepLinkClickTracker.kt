/*
 * Logs a deep-link template click with result close, but only when the shared flag is set and the
 * fragment has a non-empty source name.
 */
package com.cydelor.home.main.fragment

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getIdentifier
import kotlin.jvm.internal.Ref
import app.analytics.AnalyticsTracker

internal class DeepLinkClickTracker(
    private val ref: Ref.BooleanRef,
    private val fragment: AiPhotoTemplatesFragment
) : (TemplateItem) -> Unit {
    override fun invoke(template: TemplateItem) {
        val sourceName = fragment.getSourceName()
        // The flag is read through the shared Ref on each call, so the caller can change it after
        // this tracker is built.
        if (!ref.element || sourceName.isNullOrEmpty()) {
            return
        }
        AnalyticsTracker.logEvent(
            "deeplink_template_click",
            hashMapOf(
                "templates" to template.getIdentifier(),
                "source" to sourceName,
                "result" to "close"
            )
        )
    }
}
