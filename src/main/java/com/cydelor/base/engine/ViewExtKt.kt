/*
 * Loads images, animated WebP and short videos into ImageViews through Glide, and also builds
 * watermark placement, RecyclerView offset decorations and press feedback. loadVideo sends types 0
 * and 1 to loadImage and type 3 to a ShortVideoDrawable request. loadImage copies the view's
 * current bitmap into a RecycleSafeBitmapDrawable to show while the new image loads, then recycles
 * that copy in its Glide listener. It takes request options from createDrawableOptions or
 * createPlaceholderOptions, and the latter sizes requests with computeTargetSize. The view tag
 * R.id.image_url_tag holds the last requested URL, and loadImage reads it to skip reloading a WebP
 * that is already showing.
 */
package com.cydelor.base.engine

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.cydelor.base.R
import com.cydelor.base.DimenRes
import com.cydelor.base.DialogConfig
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.glide.CustomGlideModule
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.faceanimtool.encoder.WatermarkParam

import com.bumptech.glide.integration.webp.decoder.WebpDrawable

import java.util.Locale

import kotlin.math.roundToInt

import com.cydelor.common.utils.DeviceUtils
import video.VideoPathUtils

import com.bumptech.glide.request.target.Target

import glidetarget.ShortVideoTarget as ShortVideoViewTarget

import shortvideo.ShortVideoDrawable

/**
 * Builds options around a resource placeholder, where -1 means no placeholder: RGB_565 decoding,
 * memory cache skipped, only source data kept on disk, and a size of two thirds of the view's,
 * taken from computeTargetSize. Example: a laid-out 300x450 view gives override(200, 300).
 */
fun ImageView.createPlaceholderOptions(placeHolderViewId: Int): RequestOptions {
    // The VideoPathUtils init runs only above API M, not on M itself, and only when
    // checkHardwareSupport() is false. createDrawableOptions uses the same check but includes M.
    if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M &&
        !DeviceUtils.checkHardwareSupport()){
        VideoPathUtils.init(AppContextHolder.get().applicationContext)
    }
    val (targetWidth, targetHeight) = computeTargetSize(this, 0.6666667f)
    var options: RequestOptions = if (placeHolderViewId == -1) {
        RequestOptions()
    } else {
        RequestOptions().placeholder(placeHolderViewId)
    }
    // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
    options = options.format(DecodeFormat.PREFER_RGB_565)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .override(targetWidth, targetHeight)
    return options
}



/**
 * Builds options that show the given drawable as placeholder; loadImage passes its bitmap copy
 * here. The size comes straight from the view's current width and height times 2/3, with no
 * fallback, so a view not yet laid out yields 0x0. A 300x450 view gives 200x300. No decode format
 * is set.
 */
fun ImageView.createDrawableOptions(drawable: Drawable?): RequestOptions {
    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M &&
        !DeviceUtils.checkHardwareSupport()){
        VideoPathUtils.init(AppContextHolder.get().applicationContext)
    }
    var options: RequestOptions
    // Both branches build the same options. The only difference is whether the given drawable is
    // passed to placeholder.
    if (drawable == null) {
        options = RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override((width * 0.6666667f).toInt(), (height * 0.6666667f).toInt())
    } else {
        options = RequestOptions()
                .placeholder(drawable)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override((width * 0.6666667f).toInt(), (height * 0.6666667f).toInt())
    }
    return options
}

/**
 * 创建水印参数
 */
fun createWatermarkParam(context: Context, srcSize: Rect): WatermarkParam? {

    // Either flag is turned off for one save by its Const "once" switch.
    val hasWatermarks = AppSettings.getInstance().isHdDisabled(context) && !Const.isRemoveWatermarkOnce
    val hasAiWatermarks = AppSettings2.settings.isAiWatermarkEnabled() && !Const.isRemoveAiWatermarkOnce
    // With no watermark of either kind there is nothing to place, so callers get null.
    if (!hasWatermarks && !hasAiWatermarks) return null

    val options = BitmapFactory.Options()
    // With bounds-only decoding, decodeResource fills only outWidth and outHeight and allocates no
    // pixels. Turning off inScaled makes these the resource's own size rather than a
    // density-scaled one.
    options.inJustDecodeBounds = true
    // 原始图片信息
    options.inScaled = false

    // 单个水印限制的宽高
    var limitWidth = context.resources.getDimensionPixelSize(DimenRes.watermark_height)

    // 水印底图
    var watermarkBitmapId = DialogConfig.ic_save_ai_watermark
    // Only the plain mark gives ic_save_watermark. Both marks give ic_ai_watermark with the
    // smaller multi limit. Only the AI mark gives ic_save_ai_watermark.
    if (!hasAiWatermarks) {
        watermarkBitmapId = DialogConfig.ic_save_watermark
    } else if (hasWatermarks) {
        watermarkBitmapId = DialogConfig.ic_ai_watermark // 多个水印，size会有所不同
        limitWidth = context.resources.getDimensionPixelSize(DimenRes.watermark_height_multi)
    } else {
        watermarkBitmapId = DialogConfig.ic_save_ai_watermark
    }
    BitmapFactory.decodeResource(context.resources, watermarkBitmapId, options)

    // 按照比例缩放后的宽高
    val watermarkWidth =
        ((options.outWidth.toFloat() / options.outHeight) * limitWidth).roundToInt()
    val watermarkHeight = limitWidth

    // 点阵位置宽高信息
    var previewImageWidth = ScreenUtils.screenWidth()
    var previewImageHeight =
        ((srcSize.height().toFloat() / srcSize.width()) * previewImageWidth).roundToInt()
    if (previewImageHeight > ScreenUtils.screenHeight()) {
        previewImageHeight = ScreenUtils.screenHeight()
        previewImageWidth =
            ((srcSize.width().toFloat() / srcSize.height()) * previewImageHeight).roundToInt()
    }

    // Without a navigation bar, x = previewWidth - margin - watermarkWidth, which keeps the margin
    // from the right edge. With one, the padding is the same margin, so the mark also sits near
    // the right edge.
    val reservedBottomPadding = context.resources.getDimensionPixelSize(DimenRes.watermark_margin_right).let {
        if (!ScreenUtils.hasNavigationBar(context.applicationContext)) it
        else {
            it
        }
    }
    val reservedRightPadding = context.resources.getDimensionPixelSize(DimenRes.watermark_margin_top)

    // The identifier names which of the three bitmaps was chosen, and it follows the same branch
    // order as above.
    val artToken =
        if (!hasAiWatermarks) "ic_save_watermark" else if (!hasWatermarks) "ic_save_ai_watermark" else "ic_ai_watermark"
    val watermarkParam = WatermarkParam().apply {
        artToken?.let { setIdentifier(it) }
        // The rectangle is in preview coordinates: right-aligned with x = width - margin - mark
        // width, and y = the top margin. Example: preview 960, margin 24, mark 120 gives x = 816.
        setRectInfo(
            x = previewImageWidth - reservedBottomPadding - watermarkWidth,
            y = reservedRightPadding,
            width = watermarkWidth,
            height = watermarkHeight,
            previewImageWidth = previewImageWidth,
            previewImageHeight = previewImageHeight
        )
    }
    return watermarkParam
}

/**
 * Lets the caller fill offsets per child by adapter position. The position is
 * RecyclerView.NO_POSITION (-1) when the child has none, for example while it is being removed.
 */
fun RecyclerView.createItemOffsetDecoration(offsets: (rect: Rect, position: Int) -> Unit): RecyclerView.ItemDecoration {
    return object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            childView: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The base implementation zeroes outRect, so the callback starts from an empty rect.
            super.getItemOffsets(outRect, childView, parent, state)
            val position = parent.getChildAdapterPosition(childView)
            offsets(outRect, position)
        }
    }
}

/**
 * Marks the first and last adapter positions. With a single item, both isStart and isEnd are true.
 */
fun RecyclerView.createEdgeOffsetDecoration(offsets: (rect: Rect, isStart: Boolean, isEnd: Boolean) -> Unit): RecyclerView.ItemDecoration {
    return object : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            childView: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, childView, parent, state)
            // Without an adapter the callback is not invoked and outRect stays zero.
            val adapter: RecyclerView.Adapter<*> = parent.adapter ?: return
            val position = parent.getChildAdapterPosition(childView)
            val isStart = position == 0
            val isEnd = position == adapter.itemCount - 1
            offsets(outRect, isStart, isEnd)
        }
    }
}

/**
 * 获取当前的版本号
 */
fun Context.getVersionCode(): Int {
    // Returns 0 when the package lookup throws NameNotFoundException.
    try {
        val packageInfo = packageManager.getPackageInfo(getPackageName(), 0)
        return packageInfo.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return 0
}

/**
 * 是否是顶级Activity，且无效
 */
val Context.isContextDestroyed: Boolean
    get() {
        // An Activity counts as destroyed once it is finishing or destroyed, and an Application
        // never does. Any other Context counts as destroyed, so loadVideo and loadImage do nothing
        // when called with it.
        if (this is Activity) {
            if (this.isFinishing || this.isDestroyed) {
                return true
            }
        } else if (this is Application) {
        } else {
            return true
        }
        return false
    }

val Activity.isActivityDestroyed: Boolean
    get() = isFinishing || isDestroyed

/**
 * Does nothing for a null URL or a destroyed context. Any videoLoadType other than 0, 1 or 3 also
 * does nothing.
 */
fun ImageView.loadVideo(
    url: String?, placeHolderViewId: Int,
    videoLoadType: Int = 0,
    template: TemplateItem,
    showTracker: TemplateShowTracker?,
    shortVideoListener: RequestListener<ShortVideoDrawable>? = null,
    defaultPlayWebpAnim: Boolean = true,
) {
    if (url == null) return
    if (context.isContextDestroyed) return
    // 0、1 按图片加载，3 按短视频加载
    when (videoLoadType) {
        0, 1 -> {
            loadImage(url, placeHolderViewId, videoLoadType, template, showTracker, defaultPlayWebpAnim)
        }
        3 -> {
            // A ShortVideoDrawable already in the view decides through needReload whether to fetch
            // again. Any other drawable, including none, always triggers a load.
            val ret: Boolean = if (drawable is ShortVideoDrawable) {
                (drawable as ShortVideoDrawable).needReload()
            } else {
                true
            }
            LogUtil.d(
                "ShortVideo",
                "loadVideo ret:" + ret + " drawable:" + if (drawable is ShortVideoDrawable) "ShortVideoDrawable" else "nullDrawable"
            )
            if (!ret) {
                return
            }
            // Module-wide options go first and the placeholder options with a 30 s timeout are
            // applied after them, so the later values win where both set the same option.
            Glide.with(this)
                .`as`(ShortVideoDrawable::class.java)
                .apply(CustomGlideModule.getRequestOptions())
                .load(url)
                .apply(createPlaceholderOptions(placeHolderViewId).timeout(30000))
                .listener(shortVideoListener)
                .into(ShortVideoViewTarget(this))
        }
    }
}

@SuppressLint("ClickableViewAccessibility")
fun View.applyPressFeedback(opacity: Float = 0.5f, size: Float = 1.0f): View {
    setOnTouchListener { v, event -> animatePressFeedback(size, opacity, v, event) }
    return this@applyPressFeedback
}

private fun animatePressFeedback(
    scale: Float,
    alpha: Float,
    v: View,
    event: MotionEvent
): Boolean {
    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            v.animate()
                .scaleX(scale)
                .scaleY(scale)
                .alpha(alpha)
                .setDuration(50L)
                .start()
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            v.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(50L)
                .start()
        }
    }
    // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs and
    // clicks keep working.
    return false
}

/**
 * Replaces the alpha channel and keeps the RGB channels; opacity is expected in 0..1. Example: 0.5
 * gives 127.5, which rounds to 128.
 */
fun Int.applyAlpha(opacity: Float): Int =
    Color.argb(
        (opacity.times(255)).roundToInt(), Color.red(this),
        Color.green(this), Color.blue(this)
    )


/**
 * Width prefers the laid-out size, then a positive layout param, then half the screen width.
 * Height uses the same order but falls back to a quarter of the screen height. MATCH_PARENT and
 * WRAP_CONTENT are negative, so they fall through. Example: an unlaid WRAP_CONTENT view on a
 * 1080x1920 screen gives 540x480, which scales to 360x320.
 */
private fun computeTargetSize(view: ImageView, compressRatio: Float): Pair<Int, Int> {
    // 获取布局参数和视图绘制尺寸
    val layoutParams = view.layoutParams
    var targetWidth = layoutParams?.width ?: 0
    var targetHeight = layoutParams?.height ?: 0
    val displayMetrics = view.resources.displayMetrics
    if (view.width > 0) {
        targetWidth = view.width
    } else if (targetWidth <= 0) {
        // Fallback to screen dimension if unknown
        targetWidth = displayMetrics.widthPixels / 2
    }
    if (view.height > 0) {
        targetHeight = view.height
    } else if (targetHeight <= 0) {
        targetHeight = displayMetrics.heightPixels / 4
    }

    // 计算压缩后的目标宽高
    val scaledWidth = (targetWidth * compressRatio).toInt().coerceAtLeast(1)
    val scaledHeight = (targetHeight * compressRatio).toInt().coerceAtLeast(1)

    return Pair(scaledWidth, scaledHeight)
}

/**
 * Loads a URL into this view. When animation is on, it plays WebP through a drawable request and
 * shows a copy of the previous bitmap until the new one arrives. When animation is off, it loads a
 * static bitmap. The template is reported to showTracker on success.
 */
fun ImageView.loadImage(
    url: String?, placeHolderViewId: Int,
    loadType: Int = 0,
    template: TemplateItem,
    showTracker: TemplateShowTracker?,
    defaultPlayWebpAnim: Boolean = true,
    loadUrlSource: Int = 3,
    drawable: BitmapDrawable? = null
) {
    if (context.isContextDestroyed) return
    var v: BitmapDrawable? = drawable
    // The copy is placed in a RecycleSafeBitmapDrawable, so it stays apart from the bitmap owned
    // by the previous request, which Glide may release when the new request replaces it.
    if (v == null && defaultPlayWebpAnim) {
        if (this.drawable is BitmapDrawable) {
            val src = (this.drawable as BitmapDrawable).bitmap
            if (src != null) {
                // 复制一个可用的Bitmap
                val freshBitmap = if (!src.isRecycled) {
                    // Bitmap.copy can return null. In that case v stays null and the resource
                    // placeholder is used instead.
                    src.copy(Bitmap.Config.ARGB_8888, true)
                } else null
                val localV = if (freshBitmap != null) RecycleSafeBitmapDrawable(freshBitmap) else null
                if (localV != null) {
                    v = localV
                }
            }
        } else if (this.drawable is WebpDrawable && this.getTag(R.id.image_url_tag) == url) {
            LogUtil.d("homePage", "webDrawable same tag return " + url)
            val webData = this.drawable as WebpDrawable
            webData.start()
            if (!webData.isVisible) {
                webData.setVisible(true, false)
            }
            return
        }
    }
    val localV = v
    // Stores the URL before the request so that the next call with the same URL can take the early
    // return above.
    setTag(R.id.image_url_tag, url)
    // The drawable branch lets Glide return WebpDrawable for animations. The bitmap branch decodes
    // a still image, and its listener only reports to the tracker.
    val requestBuilder: RequestBuilder<*> = if (defaultPlayWebpAnim) {
        Glide.with(context).asDrawable().listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                LogUtil.d("homePage", "onLoadFailed $url \ndefaultPlayWebpAnim:$defaultPlayWebpAnim")
                // On failure the copy is recycled. If it is still shown as placeholder,
                // RecycleSafeBitmapDrawable then draws nothing.
                recycleBitmap(localV)
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                showTracker?.onTemplateLoaded(template)

                LogUtil.d("homePage", "onResourceReady $url \ndefaultPlayWebpAnim:$defaultPlayWebpAnim drawable:${resource}")
                if (resource is WebpDrawable) {
                    // <<< 内存统计
                    val webpDrawable = resource
                    val size = webpDrawable.size
                    val frameCount = webpDrawable.frameCount
                    // Example: 4,194,304 B over 8 frames gives 524,288 B per frame and 4.00 MB.
                    val eachMemory = if (frameCount > 0) size / frameCount else size
                    val width = webpDrawable.intrinsicWidth
                    val height = webpDrawable.intrinsicHeight
                    val memoryMB = size / (1024f * 1024f)
                    LogUtil.i("homePage", "WebP内存统计 url:${url} size=${size}B(${String.format(Locale.US, "%.2f", memoryMB)}MB) frameCount:${frameCount} perFrame:${eachMemory}B size:${width}x${height}")
                }

                // The real resource is about to replace the placeholder, so the copied bitmap is
                // freed here.
                recycleBitmap(localV)
                val webDrawable = resource as? WebpDrawable
                if (defaultPlayWebpAnim) {
                    webDrawable?.start()
                } else {
                    webDrawable?.stop()
                }
                // Returning false lets Glide put the resource into the ImageView itself.
                return false
            }
        })

    } else {
        Glide.with(context).asBitmap().listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                showTracker?.onTemplateLoaded(template)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                return false
            }
        })
    }
    // The copy is used as placeholder only while its bitmap is still unrecycled; otherwise the
    // resource placeholder options apply.
    requestBuilder.load(url)
         .apply(if (localV != null && !localV.bitmap.isRecycled) createDrawableOptions(localV) else createPlaceholderOptions(placeHolderViewId))
         .into(this)
}

/**
 * Stops an animated WebP; any other drawable is left alone.
 */
fun ImageView.stopWebpAnimation() {
    if (this.drawable != null) {
        (this.drawable as? WebpDrawable)?.stop()
    }
}

/**
 * Starts the WebP animation as soon as it is ready. Unlike loadImage, this does no
 * destroyed-context check, no URL tagging and no size override.
 */
fun ImageView.loadAndPlayWebp(url: String?, placeholder: Int) {
    if (url == null) return
    Glide.with(context).load(url).placeholder(placeholder) // 设置占位图
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, firstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable,  model: Any, target: Target<Drawable>,  dataSource: DataSource, firstResource: Boolean): Boolean {
                if (resource is WebpDrawable) {
                    resource.start() // 确保开始播放 WebP 动画
                }
                return false // 返回 false，继续加载到 ImageView
            }
        }).into(this)
}


/**
 * Does nothing for null, a missing bitmap or one already recycled.
 */
fun recycleBitmap(drawable: BitmapDrawable?) {
    if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
        drawable.bitmap.recycle()
    }
}

/** Widens the view's touch area by 16dp on each side (a TouchDelegate on its parent, once laid out); returns the view. */
fun <T : View> T.touchDelegate16dp(): T {
    val extra = ScreenUtils.dpToPx(context, 16f)
    (parent as? View)?.post {
        val bounds = Rect()
        getHitRect(bounds)
        // A negative inset grows each side. Example: a 100x40 hit rect with extra = 48 becomes
        // 196x136.
        bounds.inset(-extra, -extra)
        (parent as? View)?.touchDelegate = android.view.TouchDelegate(bounds, this)
    }
    return this
}
