/*
 * Extension helpers for views and activities. They build Glide requests for template thumbnails,
 * skip loads when the host Context is finishing or unusable, and start or stop animated drawables.
 * They also build hashtags from the app name and pick the right activity-transition API for the
 * SDK level. loadVideo chains the others together: it checks isContextInvalid, applies
 * buildGlideOptions, and for type 1 calls startDrawableAnimation.
 */
package com.cydelor.base.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.base.StringRes
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.glide.CustomGlideModule
import com.cydelor.common.utils.LogUtil
import glidetarget.ShortVideoTarget
import shortvideo.ShortVideoDrawable
import java.util.Locale

fun ImageView.buildGlideOptions(placeHolderViewId: Int): RequestOptions {
    // A placeholder id of -1 means no placeholder. The override size is read from the view's width
    // and height when the options are built, so it reflects the view's size at that moment.
    return if (placeHolderViewId == -1) {
        RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .override(width, height)
    } else {
        RequestOptions()
            .placeholder(placeHolderViewId)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .override(width, height)
    }
}

/**
 * Only a live Activity or an Application counts as valid. Any other Context type counts as
 * invalid, including a wrapper around an Activity, so loadVideo then returns without loading.
 */
fun Context.isContextInvalid(): Boolean {
    return when (val context = this) {
        is Activity -> {
            if (context.isFinishing || context.isDestroyed) {
                return true
            }
            false
        }
        
        is Application -> {
            false
        }
        
        else -> true
    }
}

fun Activity.isActivityDestroyed(): Boolean {
    return isFinishing || isDestroyed
}

/**
 * ImageView 扩展函数：加载模板缩略图
 * @param type 加载类型：0=静态图, 1=静态图加载后启动动画, 3=ShortVideo，其他值不加载
 */
fun ImageView.loadVideo(url: String?, placeHolderId: Int, type: Int = 0, template: TemplateItem, tracker: TemplateShowTracker, listener: RequestListener<ShortVideoDrawable>? = null) {
    url ?: return
    val context = this.context
    if (context.isContextInvalid()) return
    when (type) {
        0, 1 -> {
            Glide.with(this.context)
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(buildGlideOptions(placeHolderId))
                .listener(object : RequestListener<Drawable> {
                    // Reports the template as loaded only on success. Returning false lets Glide
                    // go on to set the resource on the view.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        tracker.onTemplateLoaded(template)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(this)
            // Glide's into() completes asynchronously, so this runs on whatever drawable the view
            // holds right after the request is started.
            if (type == 1) {
                startDrawableAnimation()
            }
        }

        3 -> {
            val tmpDrawable = drawable
            // An existing ShortVideoDrawable is reloaded only if it allows it. Any other drawable,
            // or none, always triggers a load.
            val ret = if (tmpDrawable is ShortVideoDrawable) {
                tmpDrawable.canReload()
            } else {
                true
            }
            LogUtil.d("ShortVideo", "loadVideo ret:$ret drawable:${if (drawable is ShortVideoDrawable) "ShortVideoDrawable" else "nullDrawable"}")
            if (ret) {
                // Loads into a ShortVideoTarget with a 30000 ms timeout, and the caller's listener
                // may be null.
                Glide.with(this).`as`(ShortVideoDrawable::class.java)
                    .apply(CustomGlideModule.getRequestOptions())
                    .load(url)
                    .apply(buildGlideOptions(placeHolderId).timeout(30000))
                    .listener(listener)
                    .into(ShortVideoTarget(this))
            }
        }

        else -> {}
    }

}

fun Context.buildHashTags(): String {
    // For example, an app name of my.app.Lite becomes myapp after the suffix is cut and the dots
    // are removed, then Myapp, giving "#Myapp #Myappapp".
    var pkg = resources.getString(StringRes.app_name).substringBefore(".Lite").replace(".", "")
    pkg = pkg.replaceFirstChar {
        it.titlecase(
            Locale.getDefault()
        )
    }
    return "#$pkg #${pkg}app"
}

fun ImageView.startDrawableAnimation() {
    // Only ShortVideoDrawable and WebpDrawable are started, and other drawable types are ignored.
    drawable?.let { drawable ->
        when (drawable) {
            is ShortVideoDrawable -> {
                drawable.start()
            }
            
            is com.bumptech.glide.integration.webp.decoder.WebpDrawable -> {
                drawable.start()
            }

            else -> {}
        }
    }
}

fun ImageView.stopDrawableAnimation() {
    drawable?.let { drawable ->
        when (drawable) {
            is ShortVideoDrawable -> {
                drawable.stop()
            }
            
            is com.bumptech.glide.integration.webp.decoder.WebpDrawable -> {
                drawable.stop()
            }

            else -> {}
        }
    }
}

fun Activity.overrideOpenTransition(enterAnim: Int, exitAnim: Int) {
    // Up to API 33 the older overridePendingTransition call is used. Newer releases use
    // overrideActivityTransition with the open type.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
        overridePendingTransition(enterAnim, exitAnim)
    } else {
        overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, enterAnim, exitAnim)
    }
}

/**
 * 自定义 Activity 关闭过渡动画
 */
fun Activity.overrideCloseTransition(enterAnim: Int, exitAnim: Int) {
    // Same SDK split as overrideOpenTransition. On API 33 and below both helpers make the
    // identical call, and only the newer path tells open and close apart.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
        overridePendingTransition(enterAnim, exitAnim)
    } else {
        overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, enterAnim, exitAnim)
    }
}
