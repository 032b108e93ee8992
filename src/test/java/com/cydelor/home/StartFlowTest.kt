/*
 * Drives the app's start-up path under Robolectric. The launcher splash hands on to the splash
 * loading screen, which after its timed loading opens the language choice on a first start and
 * home on later starts. It holds back while the notification-permission prompt is within its daily
 * limit. Other tests check how the open ad and the background reminder follow activities going to
 * the background and back. Each test sets the flags it depends on and reads started activities
 * from the application shadow's queue, which the @Before step empties.
 */
package com.cydelor.home

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.home.main.AiPhotoHomeActivity
import com.cydelor.home.main.fullscreen.NotifyActivity
import com.cydelor.vibe.VibeApplication
import com.cydelor.vibe.ads.OpenAdManager
import kb.AdDialogHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.Router
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clearStarted() {
        // Each read of nextStartedActivity removes one queued intent, so the loop empties the
        // queue and later reads see only what the test itself started.
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
    }

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, SplashActivity::class.java.name)

    /** Runs the splash loading screen until its ticks time out and it decides where to go. */
    private fun runSplashLoading(): SplashLoadingActivity {
        val activity = Robolectric.buildActivity(SplashLoadingActivity::class.java).setup().get()
        // Advances the main looper's clock by 12 seconds and runs every callback posted for that
        // span, so the screen's loading ticks reach their timeout and it picks the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        return activity
    }

    /**
     * Today's date in the default locale forms the key of the daily ask counter, so the count read
     * back is the one for the current day.
     */
    private fun notifyAskKey() =
        "_notify_ask_dialog_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}"

    @Test
    fun theAppStartsFromTheLauncherAndReachesTheSplashLoadingScreen() {
        assertTrue(app is VibeApplication)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()

        // The launcher splash starts the loading screen and finishes itself during setup.
        assertTrue(splash.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashLoadingActivity::class.java.name, next.component?.className)
        val loading = Robolectric.buildActivity(SplashLoadingActivity::class.java, next).setup().get()
        assertFalse(loading.isFinishing)
    }

    @Test
    fun onAFirstStartTheSplashLoadingScreenOpensTheLanguageChoice() {
        // With the permission already granted there is no prompt to wait for, so the loading
        // screen goes straight on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(AppSettings2.isFirstEnterApp())

        runSplashLoading()

        val next = shadowOf(app).nextStartedActivity
        assertNotNull("the splash loading screen moves on", next)
        // The expected class is looked up from the router rather than named, so the test follows
        // whatever the route table maps the path to.
        assertEquals(Router.getInstance().findTarget("/home/splashlanguage")?.name, next.component?.className)
        assertEquals("splash", next.getStringExtra("open_from"))
    }

    @Test
    fun onALaterStartTheSplashLoadingScreenOpensHome() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppSettings2.setChooseLanguageFirstDone()
        AppSettings2.setSpFirstEnterApp(false)
        AppSettings2.setShowSplashGuide(false)

        runSplashLoading()

        val next = shadowOf(app).nextStartedActivity
        assertNotNull("the splash loading screen moves on", next)
        assertEquals(Router.getInstance().findTarget("/home/main")?.name, next.component?.className)
        assertEquals("splash", next.getStringExtra("open_from"))
    }

    @Test
    fun theNotificationPermissionIsAskedOnceWithinTheDailyLimit() {
        // This sets a limit of one ask per day: the first run uses it, and the second run must not
        // ask again.
        AppSettings2.setNotificationAskDialogTime(1)

        val first = runSplashLoading()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("the permission prompt shows", dialog)
        assertTrue(dialog.isShowing)
        assertEquals(1, AppSettings2.getDailyTimes(notifyAskKey()))
        assertNull("it waits for the answer", shadowOf(app).nextStartedActivity)
        dialog.dismiss()
        first.finish()

        runSplashLoading()
        assertNotNull("the second start moves on without asking", shadowOf(app).nextStartedActivity)
        assertEquals(1, AppSettings2.getDailyTimes(notifyAskKey()))
    }

    @Test
    fun theOpenAdShowsOnAReturnToTheForegroundOnlyWhereItsRulesAllow() {
        // The counter is zeroed before each scenario so that starting and stopping one page makes
        // the app cross into the background and back.
        OpenAdManager.activityCount = 0

        // An ordinary page: leaving the app and coming back brings up the open ad.
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Drops any dialog held from the first resume, so the non-null check below reflects only
        // the return to the foreground.
        AdDialogHolder.release()
        page.pause().stop()
        assertTrue(OpenAdManager.background)
        page.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(OpenAdManager.background)
        assertNotNull("the open ad is prepared over the page", AdDialogHolder.getDialog())
        page.pause().stop().destroy()
        AdDialogHolder.release()

        // The full-screen reminder is never covered by the open ad.
        OpenAdManager.activityCount = 0
        val notify = Robolectric.buildActivity(NotifyActivity::class.java).setup()
        notify.pause().stop()
        notify.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The background flag set on leaving stays set after the reminder screen resumes, and no
        // ad dialog is prepared.
        assertTrue(OpenAdManager.background)
        assertNull(AdDialogHolder.getDialog())
    }

    @Test
    fun leavingTheAppPostsTheReminderWhichOpensHomeAndReturningCancelsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The device creates the manifest's providers as the process starts: the start-up library
        // attaches the process lifecycle that the reminder follows.
        walk.AppWalk.deviceHost(app)
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        page.pause().stop()
        // One second of looper time lets the callbacks posted on going to the background run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val reminder = notifications.getNotification(32)
        assertNotNull("the reminder is posted in the background", reminder)
        // The saved intent inside the notification's content pending intent shows what a tap would
        // open.
        val tap = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(AiPhotoHomeActivity::class.java.name, tap.component?.className)

        page.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull("back in the foreground it is gone", notifications.getNotification(32))
        page.pause().stop().destroy()
    }
}
