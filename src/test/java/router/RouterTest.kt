/*
 * Drives the router through ArouterHelper's getInstance, getRouter and get under Robolectric,
 * reading started activities from the application's or activity's shadow. Routes are registered
 * either directly with Router.build(...).target(...) or through a Route table whose load puts a
 * group loader into b_2.d(). They are then navigated with extras, with a request code or with a
 * callback.
 */
package router

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.ArouterHelper
import com.dalrarix.router.core.b_2
import navigation.NavigationIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import route.Route
import route.RouteLoader

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aRegisteredPathOpensItsActivityWithTheExtras() {
        // Registers the path directly before navigating; no table is loaded for this test.
        Router.getInstance().build("/routertest/open").target(ComponentActivity::class.java)

        val ok = ArouterHelper.getInstance().build("/routertest/open")
            .withString("open_from", "test")
            .withInt("detail_height", 42)
            .navigation(app)

        assertTrue(ok)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentActivity::class.java.name, started.component?.className)
        assertEquals("test", started.getStringExtra("open_from"))
        assertEquals(42, started.getIntExtra("detail_height", 0))
    }

    @Test
    fun aTableLoadedAtStartRegistersItsGroupAndAResultNavigationPassesTheRequestCode() {
        val table = object : Route {
            override fun load() {
                // The table stores a loader under the key "routertable", the path's first segment;
                // the page's registration happens inside that loader's own load.
                b_2.d()["routertable"] = object : RouteLoader {
                    override fun load() {
                        Router.getInstance().build("/routertable/page").target(ComponentActivity::class.java)
                    }
                }
            }
        }
        Router.getInstance().loadRoutes(listOf(table))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // Navigating from an activity with request code 7 is expected to start for result, so the
        // shadow records it on the activity rather than on the application.
        assertTrue(ArouterHelper.getRouter().build("/routertable/page").withString("k", "v").navigation(activity, 7))

        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7, forResult.requestCode)
        assertEquals(ComponentActivity::class.java.name, forResult.intent.component?.className)
        assertEquals("v", forResult.intent.getStringExtra("k"))
    }

    @Test
    fun anUnknownPathIsReportedAndStartsNothing() {
        var lost: String? = null
        val callback = object : NavigationCallback {
            override fun onFound(postcard: NavigationIntentBuilder?) {}
            override fun onLost(postcard: NavigationIntentBuilder?) { lost = postcard?.path }
            override fun onArrival(postcard: NavigationIntentBuilder?) {}
            override fun onInterrupt(postcard: NavigationIntentBuilder?, exception: Throwable) {}
        }

        // An unregistered path makes navigation return false and hands the postcard to onLost,
        // which keeps its path.
        val ok = ArouterHelper.get().build("/routertest/missing").navigation(app, callback)

        assertFalse(ok)
        assertEquals("/routertest/missing", lost)
        // Null confirms that nothing was queued on the application.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
