/*
 * Shows a bottom sheet that plays a WebP from app resources, keeping the window hidden until the
 * load outcome is known so the sheet appears at its final height. init hides the window and starts
 * a Glide preload. Success or failure then sets the height from calculateDialogHeight, makes the
 * window visible and loads the WebP into primaryImage with the placeholder. A failed view load is
 * retried once without a placeholder unless the host Activity is finishing, and tapping titleText
 * dismisses the dialog.
 */
package com.cydelor.edit.aiphoto

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import app.edit.binding.RadiusCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.cydelor.edit.StyleRes
import res.DimenRes

class AiToolGuideDialog(context: Context, private val webpResId: Int,  private val holderResId: Int) : Dialog(context, StyleRes.DIALOG_THEME) {
    /**
     * Inflated in the initializer so init can set it as content before configuring the window.
     */
    private val binding: RadiusCardBinding = RadiusCardBinding.inflate(layoutInflater)
    init {
        Log.d("AiToolGuideVideoDialog", "初始化弹窗，WebP资源ID: $webpResId, Holder资源ID: $holderResId")
        setContentView(binding.root)
        configureWindow()
        // Starts before show(), so the window may still be hidden when shown and becomes visible
        // only once a preload callback fires.
        preloadWebp()
        binding.titleText.setOnClickListener { dismiss() }
    }

    private fun loadWebpIntoView() {
        // Glide resolves this android.resource URI to the resource with id webpResId in this
        // package.
        val resourceUri = "android.resource://${context.packageName}/$webpResId"
        Glide.with(context)
            .load(resourceUri)
            .placeholder(holderResId)
            .listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                override fun onResourceReady(
                    resource: android.graphics.drawable.Drawable,
                    model: Any,
                    target: Target<android.graphics.drawable.Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.d("AiToolGuideVideoDialog", "WebP加载到ImageView成功")
                    // Returning false lets Glide set the drawable on primaryImage in the usual
                    // way.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<android.graphics.drawable.Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e("AiToolGuideVideoDialog", "加载WebP到ImageView失败", e)
                    // 安全地回到主线程
                    binding.primaryImage.post {
                        // 检查Activity是否仍然有效
                        val activity = context as? android.app.Activity
                        // A context that is not an Activity also passes this check. The retry has
                        // no listener, so it is attempted only once.
                        if (activity == null || !activity.isFinishing) {
                            Glide.with(context)
                                .asDrawable()
                                .load(resourceUri)
                                .into(binding.primaryImage)
                        }
                    }
                    return false
                }
            })
            .into(binding.primaryImage)
    }

    private fun preloadWebp() {
        val resourceUri = "android.resource://${context.packageName}/$webpResId"
        Glide.with(context)
            .load(resourceUri)
            .listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                override fun onResourceReady(
                    resource: android.graphics.drawable.Drawable,
                    model: Any,
                    target: Target<android.graphics.drawable.Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Both preload callbacks end by sizing the window, making it visible and
                    // calling loadWebpIntoView.
                    showWithDrawable(resource)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<android.graphics.drawable.Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e("AiToolGuideVideoDialog", "预加载WebP失败", e)
                    showFallbackHeight()
                    return false
                }
            })
            .preload()
    }

    private fun configureWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(StyleRes.WINDOW_ANIMATION)
            
            // 背景变暗
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The dim amount runs from 0 (no dimming) to 1 (full black), so 0.8 darkens most of
            // what lies behind the sheet.
            setDimAmount(0.8f)
            
            // 在设置布局之前隐藏窗口，防止闪动
            decorView.visibility = android.view.View.INVISIBLE
            
            // 先使用 WRAP_CONTENT 作为默认高度
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun showWithDrawable(drawable: android.graphics.drawable.Drawable) {
        val height = calculateHeight(drawable)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
            // 布局设置完成后，显示窗口
            decorView.visibility = android.view.View.VISIBLE
        }
        Log.d("AiToolGuideVideoDialog", "使用计算高度显示对话框: $height")
        
        // 在布局设置完成后再加载WebP到ImageView
        loadWebpIntoView()
    }

    private fun calculateHeight(drawable: android.graphics.drawable.Drawable): Int {
        // Ignores the drawable, so the height never depends on the WebP's size.
        return calculateDialogHeight(context)
    }
    
    companion object {
        /**
         * 计算对话框高度
         */
        fun calculateDialogHeight(context: Context): Int {
            val screenWidth = context.resources.displayMetrics.widthPixels
            val screenHeight = context.resources.displayMetrics.heightPixels
            
            // 获取dimens中的设计参数
            val dialogPadding = context.resources.getDimensionPixelSize(DimenRes.DIALOG_PADDING)
            val marginValue = context.resources.getDimensionPixelSize(DimenRes.DIALOG_MARGIN)
            
            // 屏幕宽度 + 内边距 + 外边距
            val contentWidth = screenWidth + dialogPadding + marginValue
            // 限制最大高度为屏幕的80%
            val maxHeight = (screenHeight * 0.8).toInt()
            
            return minOf(contentWidth, maxHeight)
        }
    }

    private fun showFallbackHeight() {
        // 先设置布局高度，再显示窗口
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, calculateDialogHeight(context))
            // 布局设置完成后，显示窗口
            decorView.visibility = android.view.View.VISIBLE
        }
        
        // 在布局设置完成后再加载WebP到ImageView
        loadWebpIntoView()
    }

    override fun show() {
        // Only forwards to Dialog.show(); visibility still waits on the preload callbacks.
        super.show()
    }
}
