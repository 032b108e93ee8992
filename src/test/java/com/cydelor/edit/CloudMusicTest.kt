/*
 * Drives CloudMusicListActivity end to end under Robolectric against a StubServer that supplies
 * the music groups and packages. Setup points HostConfig at that server, starts each test as
 * non-VIP and routes the subscribe path to VibeSubscribeActivity. openFirstMusic waits for the
 * group list, turns to the second page and finds the row titled Morning Walk. One test previews
 * the music and unlocks it through the rewarded ad scene; the other unlocks it through the
 * subscribe screen. Both expect the activity to finish with the picked IAudioInfo.
 */
package com.cydelor.edit

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ads.AdManager
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.base.AppSettings2
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.cloudmusic.CloudMusicListActivity
import com.cydelor.edit.cloudmusic.MusicListViewPager
import com.cydelor.edit.cloudmusic.MusicPlaybackState
import com.cydelor.other.subscribe.VibeSubscribeActivity
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.scene.SceneManager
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
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CloudMusicTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        HostConfig.setHost(server.url)
        DoubleClickUtils.clickIntervalMs = 0
        AppSettings2.setVip(false)
        // The second test checks that the activity it starts is this class.
        Router.getInstance().build("/other/subscribe").target(VibeSubscribeActivity::class.java)
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Runs the main looper's queued tasks, then sleeps briefly so that background work, such as
     * the download, can move on before the next check.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    /**
     * Polls the condition, idling between checks, and fails with the given description after 20
     * seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle()
        }
    }

    /**
     * Measures and lays out at a fixed 1080 x 1920, so pages and lists attach children and create
     * view holders the test can click.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    /** Opens the list, turns to the "Pop" group and returns the row of its first music. */
    private fun openFirstMusic(): Pair<CloudMusicListActivity, LinearLayout> {
        val activity = Robolectric.buildActivity(CloudMusicListActivity::class.java).setup().get()
        val pager = activity.findViewById<MusicListViewPager>(R.id.music_viewpager)
        // Favorites, then the server's groups Pop and Chill.
        waitFor("the server list") { (pager.adapter?.count ?: 0) == 3 }
        pager.currentItem = 1
        layout(activity.window.decorView)
        idle()
        // The pager holds more than one page's list as children. Each list is laid out and its
        // first row taken, and the row titled Morning Walk is chosen. first throws if no row
        // matches.
        val row = (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<RecyclerView>().mapNotNull { list ->
            layout(list)
            list.findViewHolderForAdapterPosition(0)?.itemView as LinearLayout?
        }.first { (it.getChildAt(0) as TextView).text.toString() == "Morning Walk" }
        return activity to row
    }

    @Test
    fun previewsThenUnlocksByTheRewardedAdAndReturnsThePick() {
        // Prepares ad handling and loads scene 48. The wait ends when its callback reports a
        // result, and that result must be a successful load.
        walk.AppWalk.newProcessAds()
        AdManager.prepare()
        var loaded: Boolean? = null
        AdManager.load("48", object : SceneManager.SceneCallback {
            override fun onLoadResult(scene: SceneManager, isLoaded: Boolean) { loaded = isLoaded }
        })
        waitFor("the rewarded ad") { loaded != null }
        assertEquals(true, loaded)

        val (activity, row) = openFirstMusic()
        row.performClick()
        // The package is downloaded and unpacked, then the preview starts.
        waitFor("the preview") { MusicPlaybackState.isRunning() }
        assertTrue(File(MusicPlaybackState.currentMusic()!!).exists())

        (row.getChildAt(2) as Button).performClick()
        // Clicking the row's third child, its unlock button, brings up the dialog while the music
        // is still locked.
        waitFor("the unlock dialog") { activity.findViewById<View>(R.id.unlock_dialog).visibility == View.VISIBLE }
        // The scene loaded at the start must still be ready when the dialog shows, because
        // confirming is expected to show it.
        assertTrue(AdManager.isLoaded("48"))
        activity.findViewById<View>(R.id.confirmButton).performClick()
        idle()
        waitFor("the ad") { Plutus.getInstance().getScene("48").isShowing() }
        // Closing the ad ends the flow: the activity is expected to finish with the unpacked music
        // as its result.
        Plutus.getInstance().getScene("48").close()
        waitFor("the pick") { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val audio = shadowOf(activity).resultIntent.getSerializableExtra("audioInfo") as IAudioInfo
        assertEquals("Morning Walk", audio.name)
        assertTrue(File(audio.path!!).exists())
    }

    @Test
    fun unlocksBySubscribingAndAVipPicksAtOnce() {
        // No ad is loaded in this test. The unlock dialog's cancel button is expected to open the
        // subscribe screen for a result.
        val (activity, row) = openFirstMusic()
        (row.getChildAt(2) as Button).performClick()
        waitFor("the unlock dialog") { activity.findViewById<View>(R.id.unlock_dialog).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.cancelButton).performClick()
        idle()
        val subscribe = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VibeSubscribeActivity::class.java.name, subscribe.intent.component!!.className)
        // Returning unpaid picks nothing; returning as VIP picks the music.
        shadowOf(activity).receiveResult(subscribe.intent, Activity.RESULT_OK, null)
        assertTrue(!activity.isFinishing)
        AppSettings2.setVip(true)
        shadowOf(activity).receiveResult(subscribe.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertEquals("Morning Walk", (shadowOf(activity).resultIntent.getSerializableExtra("audioInfo") as IAudioInfo).name)
        // Puts the flag back to the non-VIP state that the setup also sets.
        AppSettings2.setVip(false)
    }
}
