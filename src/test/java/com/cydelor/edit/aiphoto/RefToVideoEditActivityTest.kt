/*
 * Robolectric tests that drive RefToVideoEditActivity through a shared RefEditorDriver. Each test
 * launches the activity with template 41 and home-from "tools", fills the first slot by answering
 * the gallery request, types a prompt and taps generate. The first test checks every extra of the
 * intent handed to the face-combine task route after the rewarded ad. The second checks that a
 * failing model list ends in the failure toast. start() must run before each test so the driver,
 * click interval and ads are set up, and stop() tears the driver down afterwards.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.RefToVideoTaskItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.ResourceIds
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import router.Router
import java.io.File

/** The view twin of the reference-to-video editor (/edit/aiphoto_ref_to_video_original). */
@RunWith(RobolectricTestRunner::class)
class RefToVideoEditActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val driver = RefEditorDriver(compose)

    @Before
    fun start() {
        driver.start()
        // A zero interval keeps the double-click guard from dropping the back-to-back clicks these
        // tests make.
        DoubleClickUtils.clickIntervalMs = 0
        walk.AppWalk.newProcessAds()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Both extras come back on the next route in the first test: template 41 as resId 41, and
     * "tools" as key_home_from.
     */
    private fun open(): ActivityScenario<RefToVideoEditActivity> = ActivityScenario.launch(
        Intent(driver.app, RefToVideoEditActivity::class.java)
            .putExtra("key_mv_entry_info", driver.template(41)).putExtra("key_home_from", "tools")
    )

    /** Fills the first slot from the gallery, types a prompt and taps generate. */
    private fun generateWithAPhoto(scenario: ActivityScenario<RefToVideoEditActivity>) {
        val photo = driver.photo("ref", 60, 40)
        // The first slot opens the gallery; its answer fills the slot.
        var gallery: Intent? = null
        scenario.onActivity {
            it.findViewById<View>(ResourceIds.cardOne).performClick()
            // The gallery is started for a result from the activity, so its own shadow records the
            // request; the intent is kept as the key for receiveResult below.
            gallery = shadowOf(it).nextStartedActivityForResult?.intent
        }
        assertNotNull("the gallery is asked for a photo", gallery)
        // Drains the application's queue of started activities, so a later nextStartedActivity
        // check can't return the gallery launch instead of the task route.
        while (shadowOf(driver.app).nextStartedActivity != null) { /* the gallery itself */ }
        scenario.onActivity {
            // The reply is matched to the captured request, and its extra carries the path the
            // slot is filled from.
            shadowOf(it).receiveResult(gallery!!, Activity.RESULT_OK,
                Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = photo.path)))
            it.findViewById<EditText>(ResourceIds.editText).setText("the person waves")
        }
        // Lets the work posted by the result and the text change run before the generate button's
        // enabled state is read.
        driver.idle()
        scenario.onActivity {
            val generate = it.findViewById<View>(ResourceIds.relativeLayout)
            assertTrue("a photo and a prompt enable generate", generate.isEnabled)
            generate.performClick()
        }
    }

    @Test
    fun aPhotoAndAPromptGoOnToTheTaskThroughTheRewardedAd() {
        // Not a subscriber, one free use left.
        AppSettings2.setAiVideoHugMaxDailyTimes(2)
        // With a daily maximum of 2, one consume leaves exactly one free use, which the end of the
        // test expects to fall to 0.
        FreeTimesCounter().consume()
        val scenario = open()
        // Generating before the 2 styles arrive would take the no-styles failure path instead.
        driver.waitFor("the server's video styles") {
            var count = 0
            scenario.onActivity { count = it.findViewById<RecyclerView>(ResourceIds.recyclerViewTwo).adapter!!.itemCount }
            count == 2
        }
        generateWithAPhoto(scenario)

        var next: Intent? = null
        driver.waitFor("the task route after the rewarded ad") {
            // Closes any ad on each poll, so the flow after the rewarded ad can go on.
            walk.AppWalk.closeAds()
            // The route may be started from the activity or from the application context, so both
            // shadows are checked.
            scenario.onActivity { next = shadowOf(it).nextStartedActivity ?: shadowOf(driver.app).nextStartedActivity }
            next != null
        }
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next!!.component?.className)
        assertEquals("ref_to_video", next!!.getStringExtra("face_fusion_from"))
        assertEquals("tools", next!!.getStringExtra("key_home_from"))
        // The params are a JSON string; with no ratio picked they carry 9:16.
        val params = JSONObject(next!!.getStringExtra("aigc_params")!!)
        assertEquals("the person waves", params.getString("prompts"))
        assertEquals("9:16", params.getString("outputRatio"))
        val paths = next!!.getStringArrayListExtra("intent_photo_path")!!
        assertEquals(1, paths.size)
        assertTrue(File(paths[0]).isFile)
        val task = next!!.getParcelableExtra<RefToVideoTaskItem>("intent_key_ref_to_video_task_item")!!
        // The task item's images are the same single local path as the path list handed on.
        assertEquals(paths, task.imageUrls)
        assertEquals("${driver.server.url}/files/thumb1.png", task.example)
        assertEquals(41, next!!.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        // The rewarded ad spent the free use.
        assertEquals(0, FreeTimesCounter().remainingCount())
        scenario.close()
    }

    @Test
    fun withNoStylesFromTheServerGenerateSaysItFailed() {
        // Queues two 500 answers for the model list, so more than one request to it fails.
        driver.server.failNext("model/union/list", 500)
        driver.server.failNext("model/union/list", 500)
        val scenario = open()
        // Generation is not held back until styles load, since none arrive here.
        generateWithAPhoto(scenario)
        val failed = driver.app.getString(com.cydelor.edit.R.string.edit_generate_failed)
        driver.waitFor("the failure toast") {
            walk.AppWalk.closeAds()
            ShadowToast.getTextOfLatestToast() == failed
        }
        scenario.close()
    }
}
