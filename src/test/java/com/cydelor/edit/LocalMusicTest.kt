/*
 * Checks LocalAudioListActivity against an in-memory MediaStore. FakeAudioProvider, registered
 * under the media authority, keeps inserted song rows in a shared list and serves them back to
 * audio queries. The test inserts two songs and waits for the list to fill. It then taps one to
 * start a preview on the music component's player, and expects confirm to return that song.
 */
package com.cydelor.edit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.storagesdk.StorageSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The device's music: rows the test inserts into MediaStore.Audio. */
class FakeAudioProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Keeps the values as one row and returns the caller's uri. A null values argument throws.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!)
        return uri
    }

    /**
     * Builds a cursor with exactly the requested columns, filling each from the row's value for
     * that column or null. Selection and sortOrder are ignored, so rows come back in insertion
     * order, and only uris containing audio get any rows. A null projection throws.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection!!)
        if (uri.toString().contains("audio")) rows.forEach { row -> cursor.addRow(projection.map { row.get(it) }.toTypedArray()) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /**
         * Shared by all provider instances and kept across tests in the same process, hence the
         * clear in start.
         */
        val rows = mutableListOf<ContentValues>()

        /** A song on the device that the media player can preview. */
        fun song(context: Context, title: String, path: String) {
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.TITLE, title)
                put(MediaStore.Audio.Media.DATA, path)
                put(MediaStore.Audio.Media.DURATION, 61_000L)
            })
            // Registers the path with the shadow media player as 61 s long with no preparation
            // delay, so the preview can load it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(61_000, 0))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class LocalMusicTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        FakeAudioProvider.rows.clear()
        // Resolver calls for the media authority, including MediaStore.Audio's external content
        // uri, now reach FakeAudioProvider.
        Robolectric.setupContentProvider(FakeAudioProvider::class.java, MediaStore.AUTHORITY)
        // Both the newer audio permission and the older storage permission are granted, so
        // whichever one the activity checks is held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun song(title: String, path: String) = FakeAudioProvider.song(app, title, path)

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    @Test
    fun listsDeviceMusicPreviewsAndReturnsThePick() {
        song("Sunrise", "/sdcard/Music/sunrise.mp3")
        song("Rain", "/sdcard/Music/rain.mp3")
        val activity = Robolectric.buildActivity(LocalAudioListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.progressListView)
        // The list fills asynchronously, so the test polls until both rows appear.
        waitFor("the device music") { list.adapter!!.itemCount == 2 }

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Laying the list out first gives it view holders. Position 1 is the second inserted song,
        // Rain, as the returned name confirms.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val player = ComponentFactory.getInstance().getMusicComponent().getAudioPlayer()
        waitFor("the preview") { player.isPlaying() }

        activity.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val audio = shadowOf(activity).resultIntent.getSerializableExtra("audioInfo") as IAudioInfo
        assertEquals("Rain", audio.name)
        assertEquals("/sdcard/Music/rain.mp3", audio.path)
    }
}
