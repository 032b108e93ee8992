/*
 * Checks BitmapServerUtil.getResizedUrl, which appends a size-and-format suffix to image URLs on
 * the host of `trusted` and otherwise returns its input unchanged, or null. The expected suffix
 * depends only on the width passed in.
 */
package com.cydelor.common.utils

import com.cydelor.common.utils.bitmap.BitmapServerUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitmapServerUtilTest {
    private val trusted = "https://imagecdn.example/t/a.jpg"

    @Test
    fun trustedUrlsGetTheScaleOfTheScreenWidth() {
        // Worked widths: 400 gives _s75.webp, 72 gives _s10.webp and 1080 gives _s100.webp, each
        // appended after the URL's own extension.
        assertEquals("$trusted" + "_s75.webp", BitmapServerUtil.getResizedUrl(trusted, 400))
        assertEquals("$trusted" + "_s10.webp", BitmapServerUtil.getResizedUrl(trusted, 72))
        assertEquals("$trusted" + "_s100.webp", BitmapServerUtil.getResizedUrl(trusted, 1080))
    }

    @Test
    fun gifsOtherHostsAndResizedUrlsStayAsTheyAre() {
        // An empty URL gives null. Every other case here comes back unchanged: a gif, a URL on
        // another host, one that already ends in a size suffix, and a webp file.
        assertNull(BitmapServerUtil.getResizedUrl("", 400))
        assertEquals("https://imagecdn.example/a.gif", BitmapServerUtil.getResizedUrl("https://imagecdn.example/a.gif", 400))
        assertEquals("https://other.example/a.jpg", BitmapServerUtil.getResizedUrl("https://other.example/a.jpg", 400))
        assertEquals("$trusted" + "_s50.webp", BitmapServerUtil.getResizedUrl("$trusted" + "_s50.webp", 400))
        assertEquals("https://imagecdn.example/a.webp", BitmapServerUtil.getResizedUrl("https://imagecdn.example/a.webp", 1080))
    }
}
