/*
 * Robolectric tests that follow the save page into the share page, then check the share page on
 * its own. start() sets up the shared singletons and maps the share route to its class before any
 * page is launched, and stop() clears the template list that the share test fills. The save test
 * seeds CombineExportHelper with a template item and a small JPEG, then pumps the looper until the
 * save page starts an activity for a result. The share test opens the share page on a 64-byte file
 * and reads its two lists and what its first channel starts.
 */
package com.cydelor.edit

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.edit.save.CombineSaveResActivity
import com.cydelor.edit.save.CombineShareActivity
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.Router
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveShareTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        AppSettings2.setVip(false)
        Router.getInstance().build("/edit/combineshare").target(CombineShareActivity::class.java)
    }

    @After
    fun stop() {
        TemplateManager.clear()
    }

    /**
     * Checks condition before each pump, so a condition that already holds returns at once; the 25
     * ms sleeps give work on other threads time, and the assertion fails with the description once
     * 20 seconds have passed.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    private fun photo(): String {
        val file = File(app.cacheDir, "edited.jpg")
        // Each call rewrites the same 40x30 JPEG in the cache and returns the same path.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    @Test
    fun saveShowsItsProgressAndEndsInShare() {
        val item = TemplateItem(resId = 12).apply { groupName = "Party" }
        CombineExportHelper.setup(app, item, photo(), null)
        val intent = Intent(app, CombineSaveResActivity::class.java)
            .putExtra("key_mv_from", "edit_page").putExtra("template_id", "12").putExtra("key_mv_entry_info", item)
        val activity = Robolectric.buildActivity(CombineSaveResActivity::class.java, intent).setup().get()
        val progress = activity.findViewById<TextView>(R.id.save_progress_text)
        // peek leaves the intent queued, so nextStartedActivityForResult below still returns it.
        waitFor("the share page") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals("Saving 100%", progress.text.toString())
        val share = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CombineShareActivity::class.java.name, share.component!!.className)
        val saved = share.getStringExtra("key_mv_path")!!
        // photo() rewrites edited.jpg and returns its path, so this rules out the saved path being
        // the edited photo itself.
        assertTrue("saved to the gallery: $saved", File(saved).exists() && saved != photo())
    }

    @Test
    fun shareOffersItsChannelsAndRecommendedTemplates() {
        TemplateManager.templateItems().clear()
        // Of these three, only resId 12 matches the template_id extra below.
        TemplateManager.templateItems().addAll(listOf(TemplateItem(resId = 12), TemplateItem(resId = 13), TemplateItem(resId = 14)))
        val video = File(app.cacheDir, "saved.mp4").apply { writeBytes(ByteArray(64)) }
        val intent = Intent(app, CombineShareActivity::class.java)
            .putExtra("key_mv_path", video.path).putExtra("key_mv_from", "edit_page").putExtra("template_id", "12")
        val activity = Robolectric.buildActivity(CombineShareActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The saved template itself is not recommended.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        val channels = activity.findViewById<RecyclerView>(R.id.preview_list)
        // RecyclerView makes view holders only in a layout pass, so without this measure and
        // layout findViewHolderForAdapterPosition would return null.
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        channels.layout(0, 0, 1080, 400)
        // Outside India: four channels, then the system share sheet.
        assertEquals(5, channels.adapter!!.itemCount)
        assertEquals("Whatsapp", (channels.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        channels.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser wraps the real send intent in EXTRA_INTENT.
        val send = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/mp4", send.type)
        // Another app is handed the saved file through the app's file provider.
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }
}
