/*
 * Tests the two stitchers that join two photos side by side: ComposeStitchAlgorithm with the local
 * StubServer answering, and StitchAlgorithm with that server stopped. start() points HostConfig at
 * the running server and writes a 40x30 and a 20x15 PNG into the cache. Each test calls stitch
 * with a callback that records the output path, idles the main looper until the callback has
 * fired, then checks the result's size.
 */
package com.cydelor.edit.aiphoto

import android.app.Application
import android.graphics.BitmapFactory
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Two photos stitched side by side: by the server stand-in, and locally when the server is down. */
@RunWith(RobolectricTestRunner::class)
class StitchTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()
    private lateinit var left: File
    private lateinit var right: File

    @Before
    fun start() {
        AppContextHolder.init(context)
        server.start()
        // Requests go to the server's URL, so the server is started first.
        HostConfig.setHost(server.url)
        left = photo("left.png", 40, 30)
        right = photo("right.png", 20, 15)
    }

    @After
    fun stop() = server.stop()

    private fun photo(name: String, w: Int, h: Int): File {
        val file = File(context.cacheDir, name)
        // A blank image is enough: only its size is checked later.
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    /** Idles the main looper (the poll timer runs on it) until [done] or about 20 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Runs out without failing; the test's own assertions then fail on the missing result.
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock on by 500 ms so delayed poll callbacks run, and the
            // short real sleep lets network threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    @Test
    fun theServerStitchesTheTwoUploadedPhotos() {
        var result: String? = null
        var called = false
        ComposeStitchAlgorithm(context).stitch(left.absolutePath, right.absolutePath) { result = it; called = true }
        waitFor { called }
        // Both the task creation and at least one query were sent, so the result came through the
        // create-then-poll path.
        assertTrue(server.requests.any { it.path.endsWith("stitchImage/createTask") })
        assertTrue(server.requests.any { it.path.endsWith("stitchImage/queryTask") })
        // The downloaded file is the server's stitch: the second photo scaled to 30 high, 40 + 40 wide.
        val image = ImageIO.read(File(result!!))
        assertEquals(80, image.width)
        assertEquals(30, image.height)
    }

    @Test
    fun withTheServerDownThePhotosAreStitchedLocally() {
        // With the server stopped before stitch, its requests fail and the local stitch is used.
        server.stop()
        var result: String? = null
        var called = false
        StitchAlgorithm(context).stitch(left.absolutePath, right.absolutePath) { result = it; called = true }
        waitFor { called }
        assertNotNull(result)
        assertTrue(result!!.contains("/hug/temp/"))
        // Reads only the dimensions, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(result, bounds)
        // 80x30: the 20x15 photo scaled to height 30 becomes 40 wide, next to the first photo's
        // 40.
        assertEquals(80, bounds.outWidth)
        assertEquals(30, bounds.outHeight)
    }
}
