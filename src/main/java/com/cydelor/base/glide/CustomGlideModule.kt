/*
 * Configures Glide for the app. It adds decoding of short-video drawables from files and streams
 * and a VideoFrame pipeline, and sets cache sizes, the source thread pool and default request
 * options. Glide calls applyOptions while building its singleton and registerComponents while
 * filling its registry. The shared requestOptions lets callers ask for a ShortVideoDrawable
 * result.
 */
package com.cydelor.base.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.bumptech.glide.load.model.UnitModelLoader
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions
import customization.CustomConfig
import shortvideo.FileShortVideoDecoder
import shortvideo.ShortVideoDrawable
import shortvideo.ShortVideoLoader
import shortvideo.VideoFrame
import shortvideo.VideoFrameBitmapDecoder
import shortvideo.VideoFrameResource
import shortvideo.VideoFrameTranscoder
import shortvideostream.StreamShortVideoDecoder
import java.io.File
import java.io.InputStream

// Registered in AndroidManifest.xml (no annotation processor here), which takes a GlideModule.
class CustomGlideModule : AppGlideModule(), GlideModule {
    companion object {
        /**
         * lock() makes this shared instance reject further changes, so callers must clone it, or
         * apply it onto their own options, before modifying it.
         */
        private val requestOptions: RequestOptions =
            RequestOptions.decodeTypeOf(ShortVideoDrawable::class.java).lock()

        fun getRequestOptions(): RequestOptions {
            return CustomGlideModule.requestOptions
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        var rm: ShortVideoLoader = ShortVideoLoader(context, glide)
        // prepend puts these decoders ahead of Glide's built-in ones for File and InputStream
        // data, so they get the first chance to decode into ShortVideoDrawable.
        registry.prepend(File::class.java, ShortVideoDrawable::class.java, FileShortVideoDecoder(rm))
        registry.prepend(InputStream::class.java, ShortVideoDrawable::class.java, StreamShortVideoDecoder())
        // UnitModelLoader passes a VideoFrame model through unchanged as its own data, so the
        // decoder below can turn it into a Bitmap in the "Bitmap" bucket.
        registry.append(VideoFrame::class.java, VideoFrame::class.java, UnitModelLoader.Factory.getInstance<VideoFrame>())
        registry.append("Bitmap", VideoFrame::class.java, Bitmap::class.java, VideoFrameBitmapDecoder())
        registry.register(VideoFrame::class.java, VideoFrameResource::class.java, VideoFrameTranscoder())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Custom type 5 fixes the bitmap pool and the memory cache at 20 * 1024 * 1024 =
        // 20,971,520 bytes each. Other types use one configured size for both, and null keeps
        // Glide's default.
        val customGlideMemorySize = if (CustomConfig.getCustomType() == 5) {
            20L * 1024 * 1024
        } else {
            CustomConfig.getGlideCacheSize()
        }

        val customGlideDiskSize = if (CustomConfig.getCustomType() == 5) {
            20L * 1024 * 1024
        } else {
            CustomConfig.getGlideCacheSize()
        }

        if (customGlideMemorySize != null) {
            builder.setBitmapPool(LruBitmapPool(customGlideMemorySize))
        }

        if (customGlideDiskSize != null) {
            builder.setMemoryCache(LruResourceCache(customGlideDiskSize))
        }

        // The disk cache is fixed at 100 MiB (104,857,600 bytes) in the app's internal cache
        // directory, whatever the custom type.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 100L * 1024 * 1024))

        // Holds the source executor's thread count: 8 for custom type 5, otherwise the configured
        // value, and null keeps Glide's default pool.
        val customGlideFormat = if (CustomConfig.getCustomType() == 5) {
            8
        } else {
            CustomConfig.getGlideThreadCount()
        }

        if (customGlideFormat != null) {
            builder.setSourceExecutor(GlideExecutor.newSourceBuilder().setThreadCount(customGlideFormat).build())
        }
        // PREFER_RGB_565 decodes opaque images at 2 bytes per pixel instead of 4; the 30,000 ms
        // timeout applies to every request that does not override it.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565).timeout(30000))
    }
}
