/*
 * Opens CombineEditActivity with two generated photos and a template item, then follows its
 * hand-offs: the music picker, the filter screen and export. Setup routes the cloud music path to
 * the real list activity, and routes the filter and save paths to the empty EditStandIn. Each
 * started intent is then read back through the shadow activity.
 */
package com.cydelor.edit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.edit.cloudmusic.CloudMusicListActivity
import com.cydelor.edit.music.bean.BeatAudioInfo
import com.cydelor.storagesdk.StorageSdk
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.Router
import java.io.File

/** Stands in for the screens the editor hands on to: the test checks the hand-on. */
class EditStandIn : Activity()

@RunWith(RobolectricTestRunner::class)
class CombineEditTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        Router.getInstance().build("/edit/combinecloudmusic").target(CloudMusicListActivity::class.java)
        Router.getInstance().build("/edit/videofilter").target(EditStandIn::class.java)
        Router.getInstance().build("/edit/combinesaveres").target(EditStandIn::class.java)
    }

    /**
     * Writes a 40 x 30 bitmap as a JPEG into the cache directory and returns its path, so the
     * editor gets real image files.
     */
    private fun photo(name: String): String {
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    @Test
    fun opensWithTheTemplatePhotosTakesMusicAndHandsThemOn() {
        val photos = arrayListOf<CharSequence>(photo("a.jpg"), photo("b.jpg"))
        val intent = Intent(app, CombineEditActivity::class.java)
            .putCharSequenceArrayListExtra("gallerylist", photos)
            .putExtra("key_mv_entry_info", TemplateItem(resId = 12).apply { groupName = "Party" })
        val activity = Robolectric.buildActivity(CombineEditActivity::class.java, intent).setup().get()
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.edit_photo_list).adapter!!.itemCount)

        activity.findViewById<View>(R.id.edit_cloud_music).performClick()
        val music = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CloudMusicListActivity::class.java.name, music.intent.component!!.className)
        val audio = BeatAudioInfo().apply { name = "Morning Walk"; path = "/music/1"; duration = 1000 }
        // A BeatAudioInfo returned under the audioInfo key, the key the music picker uses, should
        // put its name into the editor.
        shadowOf(activity).receiveResult(music.intent, Activity.RESULT_OK, Intent().putExtra("audioInfo", audio))
        assertEquals("Morning Walk", activity.findViewById<TextView>(R.id.edit_music_name).text.toString())

        activity.findViewById<View>(R.id.edit_filter).performClick()
        val filter = shadowOf(activity).nextStartedActivityForResult.intent
        // The filter screen receives one StaticElement per photo, in the given order, each
        // pointing at that photo's path.
        assertEquals(photos.map { it.toString() },
            filter.getParcelableArrayListExtra<StaticElement>("elementList")!!.map { it.localImageTargetPath })

        activity.findViewById<View>(R.id.edit_export).performClick()
        // Idling lets any work that export queued on the main looper run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val save = shadowOf(activity).nextStartedActivity
        assertEquals(EditStandIn::class.java.name, save.component!!.className)
        assertEquals("edit_page", save.getStringExtra("key_mv_from"))
        // The template id is the item's resId, 12, as a string, and key_mv_from names the editor
        // page as the source.
        assertEquals("12", save.getStringExtra("template_id"))
    }
}
