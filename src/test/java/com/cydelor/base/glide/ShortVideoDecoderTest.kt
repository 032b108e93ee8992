/*
 * Writes a small JPEG and a bare MP4 header into the cache directory, loads each path through
 * Glide, and checks which Drawable type comes back for each.
 */
package com.cydelor.base.glide

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shortvideo.ShortVideoDrawable
import java.io.File
import java.util.concurrent.Executors

/** Through the app's Glide module: a photo loads as a bitmap, a video (MP4 header) as its cover. */
@RunWith(RobolectricTestRunner::class)
class ShortVideoDecoderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun load(path: String): Drawable =
        Executors.newSingleThreadExecutor().submit<Drawable> { Glide.with(context).load(path).submit().get() }.get()

    @Test
    fun aJpegIsNoVideoButAnMp4Is() {
        val photo = File(context.cacheDir, "result.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val video = File(context.cacheDir, "clip.mp4")
        // This builds one 24-byte box. The size field 0,0,0,24 is big-endian 24, then come the
        // "ftyp" type and the "mp42" brand, then 12 zero bytes: 4 + 8 + 12 = 24, which matches the
        // declared size.
        video.writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(12))
        val shown = load(photo.absolutePath)
        // The message prints the Drawable that actually came back when the check fails.
        assertTrue("$shown", shown is BitmapDrawable)
        assertTrue(load(video.absolutePath) is ShortVideoDrawable)
    }
}
