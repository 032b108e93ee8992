/*
 * Checks several request paths of the network layer against StubServer: the country code, the
 * reference image styles and their cache, an error on a body that cannot be parsed, the expiry of
 * the video style cache, the music list, and a version check that answers from its stored result
 * with the server down. start() also resets CountryCodeManager's static instance, so each test's
 * getInstance builds from its own context.
 */
package com.cydelor.base.net

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.RefToImageStyleItem
import com.cydelor.base.manager.RefToImageStylesManager
import com.cydelor.base.manager.RefToVideoStylesManager
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.base.bean.RefToVideoStyleItem
import com.cydelor.base.utils.RefToVideoCacheManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import com.cydelor.base.utils.RefToImageCacheManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class ServerRequestManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(context)
        StorageSdk.init(context)
        server.start()
        HostConfig.setHost(server.url)
        // The manager keeps the first test's context for the whole run: start from this test's.
        CountryCodeManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theCountryCodeComesFromTheServerConfig() {
        ServerRequestManager.getInstance().requestCountryCode(context)
        // getInstance may return null, hence the safe calls; the wait lasts until the code becomes
        // "de".
        waitFor { CountryCodeManager.getInstance(context)?.getCountryCode() == "de" }
        assertEquals("de", CountryCodeManager.getInstance(context)?.getCountryCode())
    }

    @Test
    fun referenceStylesLoadAndAreCached() {
        var styles: List<RefToImageStyleItem>? = null
        RefToImageStylesManager.instance.requestRefToImageStyleList(context, null) { styles = it }
        waitFor { styles != null }
        assertEquals(2, styles!!.size)
        // The list the callback returned must equal the one stored in the cache.
        assertEquals(styles, RefToImageCacheManager.getStyleList(context))
    }

    @Test
    fun aMalformedBodyIsReportedAsAnError() {
        server.stop()
        // The second stub is built on a temporary directory whose qwen list file holds "{not
        // json", so the style request gets a body that cannot be parsed.
        val broken = StubServer(kotlin.io.path.createTempDirectory().toFile().also {
            java.io.File(it, "api/common/algo/model/effect/tpl/qwen").mkdirs()
            java.io.File(it, "api/common/algo/model/effect/tpl/qwen/list.json").writeText("{not json")
        }).start()
        HostConfig.setHost(broken.url)
        var error: String? = null
        RefToImageStylesManager.instance.requestRefToImageStyleList(context, { error = it }, null)
        waitFor { error != null }
        broken.stop()
        // Only the fact that an error was reported is checked, not its text.
        assertTrue(error != null)
    }

    @Test
    fun videoStylesAreCachedForTenMinutes() {
        var styles: List<RefToVideoStyleItem>? = null
        // This method name is used as it stands, on the video styles manager.
        RefToVideoStylesManager.instance.requestRefToImageStyleList(context, null) { styles = it }
        waitFor { styles != null }
        assertTrue(styles!!.isNotEmpty())
        assertTrue(RefToVideoCacheManager.isCacheValid(context))
        // The cache time is moved back 11 minutes, which is 11 × 60 × 1000 = 660000 ms and past
        // the ten minutes, so loadCache must now return null. The time is stored as a string.
        AppSettings2.setRefToVideoStyleCacheTime((System.currentTimeMillis() - 11 * 60 * 1000).toString())
        assertNull(RefToVideoCacheManager.loadCache(context))
    }

    @Test
    fun theMusicListLoads() {
        var music: List<MusicCateBean>? = null
        ServerRequestManager.getInstance().loadResourceList(context, 3, "en", null) { list, _ -> music = list }
        waitFor { music != null }
        assertTrue(music!!.isNotEmpty())
    }

    @Test
    fun theUpdateCheckAsksOnceIn72Hours() {
        // requestVersion is a suspend function, so runBlocking waits for its result.
        val first = runBlocking { ServerRequestManager.getInstance().requestVersion(context) }
        assertEquals(1, first!!.versionCode)
        server.stop()
        // The stub is stopped, so the second answer can only come from the result stored by the
        // first call.
        val second = runBlocking { ServerRequestManager.getInstance().requestVersion(context) }
        assertEquals(first.text, second!!.text)
    }
}
