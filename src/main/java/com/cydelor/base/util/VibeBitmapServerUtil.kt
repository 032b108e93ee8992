/*
 * Rewrites image URLs so they request a server-resized copy matched to the screen width, and maps
 * local asset paths to file URLs. buildImageUrl handles local paths and adds the https scheme and
 * the query. resolveResizedUrl picks a size and a format and appends the size suffix.
 * isUnresizedTrustedUri leaves unchanged any URL that already has a suffix or lies outside the
 * listed hosts.
 */
package com.cydelor.base.util

import android.os.Build
import android.text.TextUtils
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import video.VideoPathUtils

object VibeBitmapServerUtil {

    private val allowedSizes = intArrayOf(10, 20, 25, 50, 75, 100)
    private val supportedFormats = arrayOf("jpg", "png", "webp")
    private val trustedHosts = arrayOf("images.example", "assets.example", "media.example")

    private fun isTrustedHost(uri: String): Boolean {
        return trustedHosts.any { uri.contains(it) }
    }

    private fun isAllowedSize(size: Int): Boolean {
        return size in allowedSizes
    }

    /**
     * Preview pages ask for a larger step than getSizeForScreen does: a width of 400 gives 75 here
     * but 50 there.
     */
    private fun getPreviewSize(screenWidth: Int): Int {
        return when {
            screenWidth <= 72  -> 10
            screenWidth <= 144 -> 20
            screenWidth <= 180 -> 25
            screenWidth <= 360 -> 50
            screenWidth <= 540 -> 75
            else               -> 100
        }
    }

    /**
     * From API 23 on, the format is always webp whatever the uri ends with. Below that, only a jpg
     * or png ending gives a format; anything else gives null, which leaves the uri unresized.
     */
    private fun resolveImageFormat(uri: String): String? {
        var format: String? = null
        val builder = StringBuilder().apply { append("getType memorySize = ${VideoPathUtils.getMemorySize()}") }
        LogUtil.debug("jdoe", builder.toString())
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> format = "webp"
            uri.endsWith("jpg") -> format = "jpg"
            uri.endsWith("png") -> format = "png"
        }
        return format
    }

    fun buildImageUrl(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        if (url.startsWith("local/")) {
            return "file:///android_asset/$url"
        }
        val value = resolveResizedUrl(false, url, ScreenUtils.getScreenWidth())
        val afterHttp = if (value?.contains("http://") == true) {
            value.replace("http://", "https://")
        } else value
        return "$afterHttp?cp=${AppContextHolder.getContext().packageName}&platform=1"
    }

    fun resolveResizedUrl(isPreviewPage: Boolean, uri: String, screenSize: Int): String? {
        if (TextUtils.isEmpty(uri)) {
            return null
        }

        var imgUrl = uri
        // GIFs are returned as they are and never resized.
        if (uri.endsWith("gif")) return imgUrl

        val suffix: String? = resolveImageFormat(uri)

        val targetSize = if (isPreviewPage) getPreviewSize(screenSize) else getSizeForScreen(screenSize)

        // Example: width 1080, not a preview, API 23 or later: size 75 and format webp, so a
        // listed-host uri ending in a.jpg becomes a.jpg_s75.webp.
        if (suffix != null && !TextUtils.isEmpty(suffix) && isAllowedSize(targetSize) && isUnresizedTrustedUri(uri)) {
            // At size 100, a uri that already ends in the chosen format needs no suffix and is
            // returned unchanged.
            if (targetSize == 100 && uri.endsWith(suffix)) {
                return uri
            }
            LogUtil.debug("jdoe", "resize bitmap before : $uri")
            // The server serves a resized copy under "<uri>_s<size>.<format>"
            imgUrl = StringBuilder(uri).append("_s").append(targetSize).append(".").append(suffix).toString()
            LogUtil.debug("jdoe", "resize bitmap after : $imgUrl")
        }
        return imgUrl
    }

    // 定义方法：根据屏幕宽度获取最佳尺寸
    fun getSizeForScreen(screenWidth: Int): Int {
        return when {
            screenWidth <= 72  -> 10
            screenWidth <= 144 -> 10
            screenWidth <= 180 -> 10
            screenWidth <= 360 -> 20
            screenWidth <= 540 -> 50
            screenWidth <= 720 -> 50
            else               -> 75
        }
    }

    fun isUnresizedTrustedUri(uri: String): Boolean {
        // A uri that already ends with a size suffix must not be resized again
        for (size in allowedSizes) {
            for (type in supportedFormats) {
                if (uri.endsWith("_s$size.$type")) return false
            }
        }
        return isTrustedHost(uri)
    }

    enum class Scale(val width: Int, val height: Int) {
        C_100_100(100, 100),
        C_300_300(300, 300),
        C_640_640(640, 640)
    }

    enum class Type(val type: String) {
        JPG("jpg"),
        PNG("png"),
        WEBP("webp");
    }
}
