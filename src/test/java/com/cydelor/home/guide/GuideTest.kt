/*
 * Builds each onboarding activity directly and drives it by clicks, direct calls into its fling
 * handler and looper time, then reads the next started intent from the application shadow. setUp
 * registers the guide and ad-page routes and fixes the settings that choose between paths, such as
 * the guide ad test group and the VIP flag. Every test therefore starts on the plain non-VIP path
 * unless it changes one of them. Each hand-on is checked by target class and by the open_from
 * extra "splash", and a route with no registered class gets an empty activity through targetOf.
 */
package com.cydelor.home.guide

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AssetUtils
import com.cydelor.home.LanguageActivity
import com.cydelor.home.R
import com.cydelor.storagesdk.StorageSdk
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.Router
import java.time.Duration

/**
 * The onboarding screens hand on to the right route: the guide pages page forward on Next and on
 * a swipe, the last one finishes into the home route, and the language screen stores the choice
 * and goes on to the guide pages.
 */
@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Stands in for a route's screen that is not part of this test (home, subscribe). */
    class RouteStandInActivity : Activity()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        // The onboarding routes, as the home route table names them.
        Router.getInstance().register("/home/splashguide1", SplashGuide1Activity::class.java)
        Router.getInstance().register("/home/splashguide2", SplashGuide2Activity::class.java)
        Router.getInstance().register("/home/splashguide3", SplashGuide3Activity::class.java)
        Router.getInstance().register("/home/fullscreennativead", FullNativeAdActivity::class.java)
        Router.getInstance().register("/home/fullscreennativeadfirst", FullNativeAdFirstActivity::class.java)
        // Group 0 keeps page one going straight to page two; one test switches to 1 to route
        // through the full-screen ad page.
        AppSettings2.setSplashGuideAdAbTest(0)
        AppSettings2.setVip(false)
        AppSettings2.setIapShow(0)
        // The guide must be on so that finishing its last page can be seen to turn it off.
        AppSettings2.setShowSplashGuide(true)
    }

    /** The class the router opens for [path]; a path no table registers here gets a stand-in. */
    private fun targetOf(path: String): String =
        (Router.getInstance().findTarget(path)
            ?: RouteStandInActivity::class.java.also { Router.getInstance().register(path, it) }).name

    /**
     * Reading the next intent also removes it from the queue, so consecutive calls return the
     * hand-ons in the order they happened.
     */
    private fun nextStarted(): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertTrue("an activity was started", intent != null)
        return intent
    }

    private fun assertHandedOnTo(expectedClass: String, intent: Intent) {
        assertEquals(expectedClass, intent.component?.className)
        assertEquals("splash", intent.getStringExtra("open_from"))
    }

    /**
     * Calls the activity's onFling directly, without a GestureDetector, using a horizontal
     * velocity ten times the distance: 600 to 300 gives -3000, a left swipe, and 300 to 600 gives
     * +3000. The result is whatever the handler returns, so true means it took the fling.
     */
    private fun swipe(activity: android.view.GestureDetector.OnGestureListener, fromX: Float, toX: Float): Boolean {
        val now = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 500f, 0)
        val up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 500f, 0)
        return activity.onFling(down, up, (toX - fromX) * 10, 0f)
    }

    @Test
    fun guidePageOneNextAndLeftSwipeOpenPageTwo() {
        val page = Robolectric.buildActivity(SplashGuide1Activity::class.java).setup().get()

        // performClick returns true only when a click listener ran.
        assertTrue(page.findViewById<android.view.View>(R.id.next_container).performClick())
        assertHandedOnTo(SplashGuide2Activity::class.java.name, nextStarted())

        assertTrue(swipe(page, 600f, 300f))
        assertHandedOnTo(SplashGuide2Activity::class.java.name, nextStarted())
    }

    @Test
    fun withTheGuideAdTestPageOneGoesToTheFullScreenAdPage() {
        AppSettings2.setSplashGuideAdAbTest(1)
        val page = Robolectric.buildActivity(SplashGuide1Activity::class.java).setup().get()

        page.findViewById<android.view.View>(R.id.next_container).performClick()

        assertHandedOnTo(FullNativeAdFirstActivity::class.java.name, nextStarted())
    }

    @Test
    fun guidePageTwoPagesForwardAndBack() {
        val page = Robolectric.buildActivity(SplashGuide2Activity::class.java).setup().get()

        page.findViewById<android.view.View>(R.id.btn_next).performClick()
        assertHandedOnTo(SplashGuide3Activity::class.java.name, nextStarted())

        assertTrue(swipe(page, 600f, 300f))
        assertHandedOnTo(SplashGuide3Activity::class.java.name, nextStarted())

        // A right swipe goes back to page one.
        assertTrue(swipe(page, 300f, 600f))
        assertHandedOnTo(SplashGuide1Activity::class.java.name, nextStarted())
    }

    @Test
    fun theFullScreenAdPageContinuesToTheNextGuidePage() {
        val first = Robolectric.buildActivity(FullNativeAdFirstActivity::class.java).setup().get()
        // With no ad after five seconds, the Continue button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(android.view.View.VISIBLE, first.findViewById<android.view.View>(R.id.tv_install).visibility)
        first.findViewById<android.view.View>(R.id.tv_install).performClick()
        assertHandedOnTo(SplashGuide2Activity::class.java.name, nextStarted())

        // The second ad page leads on to page three, here reached by a left swipe instead of the
        // button.
        val second = Robolectric.buildActivity(FullNativeAdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(android.view.View.VISIBLE, second.findViewById<android.view.View>(R.id.tv_install).visibility)
        assertTrue(swipe(second, 600f, 300f))
        assertHandedOnTo(SplashGuide3Activity::class.java.name, nextStarted())
    }

    @Test
    fun theLastGuidePageFinishesIntoTheHomeRouteAndClosesTheGuide() {
        val home = targetOf("/home/main")
        // Page one is built only so that its finishing can be checked when the last page closes
        // the guide.
        val pageOne = Robolectric.buildActivity(SplashGuide1Activity::class.java).setup().get()
        val page = Robolectric.buildActivity(SplashGuide3Activity::class.java).setup().get()
        // Clears anything queued while the two pages were set up, so nextStarted returns the
        // click's hand-on.
        shadowOf(app).clearNextStartedActivities()
        // Clicks closer together than the double-click interval are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        page.findViewById<android.view.View>(R.id.next_button).performClick()

        assertHandedOnTo(home, nextStarted())
        assertFalse("the guide is not offered again", AppSettings2.isShowSplashGuide)
        assertTrue("earlier guide pages are closed", pageOne.isFinishing)
    }

    @Test
    fun theLanguageScreenStoresTheChoiceAndGoesOnToTheGuide() {
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lv_language_choice)
        // The expected entry is read with Gson from the same asset config the screen uses; c is
        // matched against the code "fr", and t is the name the list displays.
        val expected = Gson().fromJson(AssetUtils.readAsset(app, "language/splashConfig.json"), LanguageConfig::class.java)
            .lg!!.first { it.c == "fr" }
        // Finds the list position whose adapter item equals that name; first throws if no row
        // matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == expected.t }

        // performItemClick needs a row view, so one is made with the adapter's getView for that
        // position.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        activity.findViewById<android.view.View>(R.id.tv_language_choice_confirm).performClick()

        // An empty default makes a missing value fail the comparison instead of passing.
        assertEquals("fr", AppSettings2.getLanguageCode(""))
        assertEquals(expected.t, AppSettings2.getLanguageName(""))
        assertFalse(AppSettings2.isChooseLanguageFirst())
        assertHandedOnTo(SplashGuide1Activity::class.java.name, nextStarted())
        assertTrue("the language screen closes once the guide opens", activity.isFinishing)
    }

    @Test
    fun theStyleGuideLeadsIntoTheGuidePages() {
        // The extra is set to true, and the test expects the continue button then to open the
        // first guide page and finish the style screen.
        val activity = Robolectric.buildActivity(
            GuideStyleActivity::class.java,
            Intent(app, GuideStyleActivity::class.java).putExtra("style_intercept_subscribe", true)
        ).setup().get()

        activity.findViewById<android.view.View>(R.id.tv_guide_style_continue).performClick()

        assertHandedOnTo(SplashGuide1Activity::class.java.name, nextStarted())
        assertTrue(activity.isFinishing)
    }
}
