/*
 * Robolectric tests for the Compose editor RefToVideoEditComposeAct, driven through
 * RefEditorDriver. open() launches it with template 41 and waits until the server's two styles are
 * shown. Tests then pick a photo into the main slot, choose a style or type a prompt, and tap
 * generate. They check the intent handed on, the confirm dialog when a style would overwrite the
 * user's prompt, and the limit dialog once free uses are spent. They also check the failure toast
 * when the model list fails.
 */
package com.cydelor.edit.aiphoto

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.bean.RefToVideoTaskItem
import com.cydelor.base.R
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.ConfirmDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The fixed 400x1000 dp screen keeps layout and scrolling the same on each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class RefToVideoTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val driver = RefEditorDriver(compose)

    @Before
    fun start() = driver.start()

    @After
    fun stop() = driver.stop()

    private fun open(): ActivityScenario<RefToVideoEditComposeAct> {
        val scenario = ActivityScenario.launch<RefToVideoEditComposeAct>(
            Intent(driver.app, RefToVideoEditComposeAct::class.java).putExtra("key_mv_entry_info", driver.template(41))
        )
        // The video styles of the server's model list (two effect templates).
        driver.waitFor("the server's video styles") { driver.styleCount() == 2 }
        return scenario
    }

    @Test
    fun videoStyleGoesOnWithItsTaskItem() {
        AppSettings2.setVip(true)
        val scenario = open()
        driver.pick(scenario, driver.mainSlot, driver.photo("main"))
        // The style cards are brought into reach before the first one is clicked.
        driver.scrollToEnd()
        driver.styleCards()[0].performClick()
        driver.idle()
        // Picking a style writes its prompt into the text field.
        compose.onNodeWithText("the person waves").assertExists()
        // The picked ratio must come out both in aigc_params and in the task item.
        compose.onNodeWithText("16:9").performClick()
        compose.onNodeWithText(driver.generate).performClick()

        val next = driver.handedOn(scenario)
        assertEquals("ref_to_video", next.getStringExtra("face_fusion_from"))
        assertEquals("16:9", JSONObject(next.getStringExtra("aigc_params")!!).getString("outputRatio"))
        val paths = next.getStringArrayListExtra("intent_photo_path")!!
        assertEquals(1, paths.size)
        val task = next.getParcelableExtra<RefToVideoTaskItem>("intent_key_ref_to_video_task_item")!!
        assertEquals("the person waves", task.prompt)
        assertEquals("16:9", task.ratio)
        assertEquals(paths, task.imageUrls)
        // The example of the model's first template.
        assertEquals("${driver.server.url}/files/thumb1.png", task.example)
        assertEquals(1800, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.categoryType)
    }

    @Test
    fun aStyleOverTheUsersPromptAsksFirstCancelKeepsItReplaceAppliesIt() {
        AppSettings2.setVip(true)
        open()
        // Typed text makes the next style pick ask before replacing it.
        compose.onNode(hasSetTextAction()).performTextInput("my own words")
        // The same style is picked twice: Cancel must keep the typed words, then Replace must put
        // in the style's prompt.
        for (button in listOf("Cancel", "Replace")) {
            driver.scrollToEnd()
            driver.styleCards()[0].performClick()
            driver.idle()
            val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
            assertTrue(dialog.isShowing)
            // The user taps the button that reads [button].
            var tap: View = listOf(R.id.tv_primary, R.id.tv_secondary)
                .map { dialog.findViewById<TextView>(it) }.single { it.text.toString() == button }
            // The click listener may sit on a parent layout rather than the TextView, so it climbs
            // until a view has one.
            while (!tap.hasOnClickListeners()) tap = tap.parent as View
            tap.performClick()
            driver.idle()
            assertFalse(dialog.isShowing)
            compose.onNodeWithText(if (button == "Cancel") "my own words" else "the person waves").assertExists()
        }
    }

    @Test
    fun usedUpQuotaAsksForTheSubscriptionInsteadOfGoingOn() {
        AppSettings2.setVip(false)
        // Today's free uses are spent.
        val counter = FreeTimesCounter()
        // Consumes until none remain, whatever today's maximum is.
        while (counter.remaining() > 0) counter.consume()
        val scenario = open()
        driver.pick(scenario, driver.mainSlot, driver.photo("main"))
        compose.onNode(hasSetTextAction()).performTextInput("a slow turn")
        compose.onNodeWithText(driver.generate).performClick()
        driver.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("the limit dialog is shown", dialog != null && dialog.isShowing)
        // No activity is started: generation stops at the dialog.
        scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
    }

    @Test
    fun withNoStylesFromTheServerGenerateSaysItFailed() {
        AppSettings2.setVip(true)
        // Queues two 500 answers, so more than one model-list request fails.
        driver.server.failNext("model/union/list", 500)
        driver.server.failNext("model/union/list", 500)
        // Launched without open(), which would wait for two styles that never arrive.
        val scenario = ActivityScenario.launch<RefToVideoEditComposeAct>(
            Intent(driver.app, RefToVideoEditComposeAct::class.java).putExtra("key_mv_entry_info", driver.template(41))
        )
        driver.pick(scenario, driver.mainSlot, driver.photo("main"))
        compose.onNode(hasSetTextAction()).performTextInput("a slow turn")
        compose.onNodeWithText(driver.generate).performClick()
        // This screen's failure string differs from the one the view-based editor shows.
        val failed = driver.app.getString(com.cydelor.edit.R.string.str_ai_ref_generate_failed)
        driver.waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == failed }
        scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
    }
}
