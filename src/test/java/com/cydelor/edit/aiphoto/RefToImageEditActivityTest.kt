/*
 * Drives the view-based reference-to-image editor with the shared RefEditorDriver: it opens the
 * screen with template 31, fills the first slot through the gallery answer, types a prompt, taps
 * generate, closes the rewarded ad and checks the intent handed to the generation route. Views are
 * reached through the activity's lazily built binding, read by reflection. The daily limit of 1
 * shows the single free use being spent.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.DoubleClickUtils
import databinding.ActivityRefToImageEditBinding
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The view twin of the reference-to-image editor (/edit/aiphoto_ref_to_image_original). */
@RunWith(RobolectricTestRunner::class)
class RefToImageEditActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Built on the rule so its idle and wait helpers also wait for compose to settle.
     */
    private val driver = RefEditorDriver(compose)

    @Before
    fun start() {
        driver.start()
        // Not a subscriber, so generate goes through the rewarded ad.
        AppSettings2.setVip(false)
        DoubleClickUtils.clickIntervalMs = 0
        walk.AppWalk.newProcessAds()
    }

    @After
    fun stop() {
        // The click interval is global, so it is put back to 500 for the classes that run after
        // this one.
        DoubleClickUtils.clickIntervalMs = 500
        driver.stop()
    }

    /**
     * Reads the field Kotlin generates for a `by lazy` property named binding and forces its
     * value; throws if the activity keeps its binding another way.
     */
    private fun bindingOf(activity: Activity): ActivityRefToImageEditBinding {
        val field = activity.javaClass.getDeclaredField("binding\$delegate").apply { isAccessible = true }
        return (field.get(activity) as Lazy<*>).value as ActivityRefToImageEditBinding
    }

    @Test
    fun aPhotoAndAPromptGoThroughTheRewardedAdToTheGeneration() {
        AppSettings2.setAiVideoHugMaxDailyTimes(1)
        val photo = driver.photo("ref_main")
        // As the tools tab hands a reference-to-image template on.
        val intent = Intent(driver.app, RefToImageEditActivity::class.java)
            .putExtra("key_mv_entry_info", driver.template(31))
            .putExtra("key_home_from", "tools")
        val scenario = ActivityScenario.launch<RefToImageEditActivity>(intent)
        driver.idle()
        // All the steps run in one onActivity block, so the gallery answer and the clicks happen
        // in order on the main thread with no idling between them.
        scenario.onActivity { activity ->
            val binding = bindingOf(activity)
            // No photo and no prompt yet.
            assertFalse(binding.btnGenerate.isEnabled)
            // The first slot opens the gallery; its answer fills the slot.
            binding.cvAdd1.performClick()
            driver.answerGallery(activity, photo)
            binding.etPrompt.setText("a cat in the snow")
            // Enabled only once a photo and a prompt are both in.
            assertTrue(binding.btnGenerate.isEnabled)
            binding.btnGenerate.performClick()
        }
        // Not VIP: the rewarded ad first; closing it grants the reward and uses the free use.
        driver.waitFor("the rewarded ad") { adplaceholder.AdPlaceholder.closeShowing() }
        val next = driver.handedOn(scenario)
        assertEquals("custom_aivideo", next.getStringExtra("face_fusion_from"))
        assertEquals("tools", next.getStringExtra("key_home_from"))
        val params = JSONObject(next.getStringExtra("aigc_params")!!)
        assertEquals("a cat in the snow", params.getString("prompts"))
        // No ratio is picked here, so 9:16 is what the editor sends by itself.
        assertEquals("9:16", params.getString("outputRatio"))
        val paths = next.getStringArrayListExtra("intent_photo_path")!!
        assertEquals(1, paths.size)
        assertTrue(File(paths[0]).exists())
        val item = next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!
        // template() sets only resId and groupName, so category type 1800 comes from the editor.
        assertEquals(1800, item.categoryType)
        assertEquals("a cat in the snow", item.prompt)
        // Limit 1 and one ad-backed use: none left.
        assertEquals(0, FreeTimesCounter().getRemainingTimes())
        scenario.close()
    }

    @Test
    fun onePhotoModeSendsOnlyThePhotoItTookFromTwoPhotoMode() {
        AppSettings2.setAiVideoHugMaxDailyTimes(1)
        val photo = driver.photo("ref_main")
        val scenario = ActivityScenario.launch<RefToImageEditActivity>(
            Intent(driver.app, RefToImageEditActivity::class.java).putExtra("key_mv_entry_info", driver.template(31)))
        driver.idle()
        scenario.onActivity { activity ->
            val binding = bindingOf(activity)
            binding.cvAdd1.performClick()
            driver.answerGallery(activity, photo)
            // Switches to one-photo mode after the pick, so the photo already taken should carry
            // over.
            binding.tvSingleMode.performClick()
            binding.etPrompt.setText("a cat in the snow")
            binding.btnGenerate.performClick()
        }
        driver.waitFor("the rewarded ad") { adplaceholder.AdPlaceholder.closeShowing() }
        // Exactly one path reaches the generation route.
        assertEquals(1, driver.handedOn(scenario).getStringArrayListExtra("intent_photo_path")!!.size)
        scenario.close()
    }
}
