/*
 * Exercises TemplateSourceManager against the StubServer. A live request returns groups in a fixed
 * order and leaves an AiTools response in the cache. That cached list can then be read with the
 * server stopped. A cache file in an older flat format is regrouped by groupName. A stopped server
 * leads to the failure callback. start() sets up the context holder, storage and host before
 * calling the manager's init.
 */
package com.cydelor.base.manager

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.net.HostConfig
import com.cydelor.base.utils.AiToolsCacheManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class TemplateSourceManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(context)
        StorageSdk.init(context)
        server.start()
        HostConfig.setHost(server.url)
        // init runs last, once the context holder, storage and stub host are in place.
        TemplateSourceManager.getInstance().init(context)
    }

    @After
    fun stop() = server.stop()

    /**
     * Up to 200 tries with a 25 ms sleep, about 5 s. Main-looper messages are run on each try so
     * callbacks posted there get delivered.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun templateGroupsLoadSortedByPriorityAndTheAiToolsAreCached() {
        var groups: List<TemplateGroup>? = null
        TemplateSourceManager.getInstance().requestTemplateGroupList(context, null) { list, _ -> groups = list }
        waitFor { groups != null }
        val ids = groups!!.map { group -> group.resourceList!!.map { it.id } }
        // The expected order comes from the stub's data; in the second group 202 comes before 201,
        // so items are not ordered by id.
        assertEquals(listOf(listOf(101, 102, 103), listOf(202, 201), listOf(301, 302, 303, 304), listOf(501, 502)), ids)
        assertNotNull(AiToolsCacheManager.loadCachedResponse(context))

        // With the stub stopped, the cached read cannot reach the network, so the groups must come
        // from the cache.
        server.stop()
        var cached: List<TemplateGroup>? = null
        TemplateSourceManager.getInstance().getCachedGroupBeanList(context, { cached = it }, null)
        waitFor { cached != null }
        assertEquals(groups!!.map { it.groupName }, cached!!.map { it.groupName })
    }

    @Test
    fun aCachedListInTheOldFormatIsGroupedByItsGroupNames() {
        // Emptied before the cache is read, so the outcome depends only on the file written below.
        TemplateManager.recentResIds().clear()
        // The old format is one flat templateList, where each entry carries its own groupName.
        java.io.File(context.filesDir, "Cached_Server_List").writeText(
            """{"templateList":[{"id":7,"fileName":"7","groupName":"Dance"},{"id":8,"fileName":"8","groupName":"Dance"}]}"""
        )
        var cached: List<TemplateGroup>? = null
        TemplateSourceManager.getInstance().getCachedGroupBeanList(context, { cached = it }, null)
        waitFor { cached != null }
        // Ids are compared as a set, so the order inside the group is not checked. Both entries
        // share "Dance", so exactly one group is expected.
        assertEquals(listOf(setOf(7, 8)), cached!!.map { group -> group.resourceList!!.map { it.id }.toSet() })
    }

    @Test
    fun aServerThatIsDownReportsTheFailure() {
        server.stop()
        var failure: String? = null
        // A null message is turned into "" so that waitFor still sees a report.
        TemplateSourceManager.getInstance().requestTemplateGroupList(context, { failure = it ?: "" }, null)
        waitFor { failure != null }
        assertNotNull(failure)
    }
}
