/*
 * Binds a template item into a MediaViewHolder and, separately, starts its animated thumbnail on
 * an ImageView. Binding sets the badge, a shortened title and the static icon. startAnim resolves
 * the animated URL on an IO thread, then loads it on the main thread. Both functions share
 * animJobs, keyed by ImageView, and cancel any pending job first, so calling bindTemplate on a
 * reused view stops an animation that was started earlier.
 */
package com.cydelor.home.main.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.isContextDestroyed
import com.cydelor.base.engine.loadImage
import com.cydelor.base.getDisplayShowName
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.base.util.VibeBitmapServerUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.home.GuideImageRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

// Pending animated-image load per view, so a rebound view drops the previous template's load.
private val animJobs = WeakHashMap<ImageView, Job>()

fun MediaViewHolder.bindTemplate(
    template: TemplateItem,
    skipImageLoad: Boolean,
    tracker: TemplateShowTracker?
) {
    // Cancelling before anything else means a slow URL resolution cannot finish after this bind
    // and overwrite the new template's image.
    animJobs.remove(getImageView())?.cancel()
    // Hot takes priority over new. The GONE branch clears a badge left over from a view's earlier
    // template.
    if (template.isHot == true) {
        badgeView.visibility = View.VISIBLE
        badgeView.setImageResource(GuideImageRes.hotIconRes)
    } else if (template.isNew == true) {
        badgeView.visibility = View.VISIBLE
        badgeView.setImageResource(GuideImageRes.newIconRes)
    } else {
        badgeView.visibility = View.GONE
    }
    var displayName = template.getDisplayShowName()
    // A 25-character name becomes its first 20 characters plus an ellipsis, 21 in all. Null, empty
    // or shorter names are shown unchanged.
    if (!TextUtils.isEmpty(displayName) && displayName!!.length > 20) {
        displayName = displayName.substring(0, 20) + "\u2026"
        LogUtil.info("homePage", "onBindViewHolder template name1:$displayName")
    } else {
        LogUtil.info("homePage", "onBindViewHolder template name2:$displayName")
    }
    descriptionView.text = displayName
    val context = itemView.context
    // The static icon is loaded with animation off and no tracker. A null iconUrl is passed as an
    // empty string.
    if (!skipImageLoad && context != null && !context.isContextDestroyed) {
        getImageView().loadImage(template.iconUrl.orEmpty(), GuideImageRes.placeholderRes, 0, template, null, defaultPlayWebpAnim = false)
    }
}

fun ImageView.startAnim(template: TemplateItem, tracker: TemplateShowTracker? = null) {
    // Restores full opacity in case an earlier state left the view faded.
    alpha = 1.0f
    animJobs.remove(this)?.cancel()
    val dynamicThumbUrl = template.dynamicThumbUrl
    if (!dynamicThumbUrl.isNullOrEmpty()) {
        val screenWidth = ScreenUtils.getScreenWidth()
        var url: String? = null
        animJobs[this] = GlobalScope.launch {
            withContext(Dispatchers.IO) {
                url = VibeBitmapServerUtil.resolveResizedUrl(true, dynamicThumbUrl, screenWidth)
                val resolvedUrl = url
                if (resolvedUrl != null && resolvedUrl.endsWith(".webp")) {
                    if (resolvedUrl.contains("http://")) {
                        url = resolvedUrl.replace("http://", "https://")
                    }
                    val packageName = this@startAnim.context.packageName
                    url = "$url?cp=$packageName&platform=1"
                }
            }
            // The context is checked again on the main thread, because it may have been destroyed
            // while the URL was being resolved.
            withContext(Dispatchers.Main) {
                val currentContext = this@startAnim.context
                if (currentContext != null && !currentContext.isContextDestroyed) {
                    this@startAnim.loadImage(url, GuideImageRes.placeholderRes, 1, template, tracker, defaultPlayWebpAnim = true)
                }
            }
        }
    }
}
