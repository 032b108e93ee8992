package com.cydelor.base.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.request.RequestOptions
import customization.CustomConfig
import j4.x_2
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

class CustomGlideModule : s4.a_2() {
    companion object {
        /**
         * The shared options are locked, so callers must clone them before changing anything.
         */
        private val requestOptions: RequestOptions =
            RequestOptions.decodeTypeOf(ShortVideoDrawable::class.java).lock()

        fun getRequestOptions(): RequestOptions {
            return CustomGlideModule.requestOptions
        }
    }

    override fun a(context: Context, glide: Glide, registry: Registry) {
        super.a(context, glide, registry)
        var rm: ShortVideoLoader = ShortVideoLoader(context, glide)
        registry.p(File::class.java, ShortVideoDrawable::class.java, FileShortVideoDecoder(rm))
        registry.p(InputStream::class.java, ShortVideoDrawable::class.java, StreamShortVideoDecoder())
        registry.d(VideoFrame::class.java, VideoFrame::class.java, x_2.a_2.a())
        registry.e("Bitmap", VideoFrame::class.java, Bitmap::class.java, VideoFrameBitmapDecoder())
        registry.p(VideoFrame::class.java, VideoFrameResource::class.java, VideoFrameTranscoder())
    }

    override fun b(context: Context, builder: GlideBuilder) {
        // Custom type 5 fixes both sizes at 20 MB, which is 20,971,520 bytes. Other types take
        // getGlideCacheSize for both, and a null leaves Glide's default in place.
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
            builder.f(h4.g_2(customGlideDiskSize))
        }

        // A fixed 100 MB value of 104,857,600 bytes is passed whatever the custom type.
        builder.e(h4.f_2(context, 100L * 1024 * 1024))

        // This holds a thread count, not a format: 8 for type 5, otherwise getGlideThreadCount. A
        // null keeps the default.
        val customGlideFormat = if (CustomConfig.getCustomType() == 5) {
            8
        } else {
            CustomConfig.getGlideThreadCount()
        }

        if (customGlideFormat != null) {
            builder.h(i4.a_2.h().c(customGlideFormat).a())
        }
        // Default requests prefer RGB_565, which uses two bytes per pixel instead of four.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565).n0(30000))
    }
}
