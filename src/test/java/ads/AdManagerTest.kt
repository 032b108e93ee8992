/*
 * Robolectric tests of the AdManager calls the screens make: loading a scene and releasing it, and
 * the order of callbacks an interstitial and a rewarded show report when the SDK scene is closed.
 * Further tests cover a show with nothing loaded, and which listener calls a ConfirmDialog makes
 * when its secondary area is clicked. The load and show tests wait on the main looper through idle
 * and waitUntil, because the results arrive as posted callbacks.
 */
package ads

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import adshow.AdShowMonitor
import com.cydelor.base.R
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ConfirmDialog
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.scene.SceneManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The ad facade as the screens call it, over the ad SDK's scenes: the user closing an ad is the
 * SDK scene's close().
 */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /**
     * Runs before each test. AppContextHolder is set before the two ad calls that follow it.
     */
    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        walk.AppWalk.newProcessAds()
        AdManager.prepare()
    }

    /**
     * Sets an AppCompat theme before setup, because AppCompatActivity refuses other themes. setup
     * then creates, starts and resumes the activity. The show tests call this first so a live
     * activity exists.
     */
    private fun startActivity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        return controller.setup().get()
    }

    /**
     * Runs the queued main-looper tasks, delayed ones included, so posted callbacks fire on the
     * test thread.
     */
    private fun idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    /**
     * Tries up to 2000 rounds of idle plus a 10 ms sleep, about 20 s in all. On time-out it
     * returns quietly and leaves the caller's asserts to fail.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(2000) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Returns the isLoaded value from the load callback, or null if no callback came in time.
     * assertEquals(true, ...) then fails on both false and null.
     */
    private fun loadAndWait(sceneId: String): Boolean? {
        var result: Boolean? = null
        AdManager.load(sceneId, object : SceneManager.SceneCallback {
            override fun onLoadResult(scene: SceneManager, isLoaded: Boolean) {
                result = isLoaded
            }
        })
        waitUntil { result != null }
        return result
    }

    @Test
    fun aSceneLoadsAndIsReadyAndAReleasedSceneIsNot() {
        assertEquals(true, loadAndWait("40"))
        assertTrue(AdManager.isLoaded("40"))
        assertTrue(AdManager.isReady("40"))
        assertTrue(AdManager.canShow("40"))

        // Once a scene is released it no longer counts as ready.
        AdManager.release("40")
        assertFalse(AdManager.isReady("40"))
    }

    @Test
    fun anInterstitialReportsShownThenClosed() {
        startActivity()
        assertEquals(true, loadAndWait("13"))
        val events = mutableListOf<String>()
        val listener = object : AdListener {
            override fun onAdShown() { events.add("shown") }
            override fun onAdShowFailed() { events.add("failed") }
            override fun onAdClosed() { events.add("closed") }
        }

        // As the tools page does: show the scene's ad when it is loaded.
        assertTrue(AdManager.isAdLoaded("13"))
        AdManager.showAd("13", listener)
        idle()
        assertEquals(listOf("shown"), events)
        assertTrue(AdShowMonitor.isShowing())

        // Closing the SDK scene directly acts as the user closing the ad. The listener must then
        // hear closed after shown, and the show monitor must clear.
        Plutus.getInstance().getScene("13").close()
        idle()
        assertEquals(listOf("shown", "closed"), events)
        assertFalse(AdShowMonitor.isShowing())
    }

    @Test
    fun aRewardedShowReportsTheRewardBeforeTheClose() {
        startActivity()
        assertEquals(true, loadAndWait("5"))
        val events = mutableListOf<String>()
        AdManager.showRewarded("5", object : AdListener {
            override fun onAdDisplayed() { events.add("shown") }
            override fun onUserRewarded() { events.add("rewarded") }
            override fun onAdHidden() { events.add("closed") }
        })
        idle()
        Plutus.getInstance().getScene("5").close()
        idle()
        // The reward has to arrive between shown and closed, not after the close.
        assertEquals(listOf("shown", "rewarded", "closed"), events)
    }

    @Test
    fun aShowWithoutAnAdReportsShowFailed() {
        startActivity()
        var failed = 0
        // Scene 73 is never loaded here. The failure is expected at once, since the assert runs
        // with no idle before it.
        AdManager.showReward("73", object : AdListener {
            override fun onAdShowFailed() { failed++ }
        })
        assertEquals(1, failed)
    }

    @Test
    fun confirmDialogShowsAndReportsThePositiveButton() {
        val activity = startActivity()
        val dialog = ConfirmDialog("Leave editing?", "Your changes will be lost.", "27", activity, null)
        val calls = mutableListOf<String>()
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() { calls.add("positive") }
            override fun onNegative() { calls.add("negative") }
            override fun onExtra() { calls.add("extra") }
            override fun onDismiss() { calls.add("dismiss") }
        }
        dialog.setPrimaryText("Stay")
        dialog.setSecondaryText("Leave")
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals("Leave editing?", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Leave", dialog.findViewById<TextView>(R.id.tv_secondary).text.toString())

        // Clicking the secondary area, labelled Leave, dismisses the dialog. The listener hears
        // onDismiss first and then onPositive, as the expected list shows.
        dialog.findViewById<android.view.View>(R.id.layout_secondary).performClick()

        assertFalse(dialog.isShowing)
        assertEquals(listOf("dismiss", "positive"), calls)
    }
}
