/*
 * Runs under Robolectric so the real manifest and package manager are available. It first resolves
 * sample paths through Router, then reads the router's private routes map by reflection and checks
 * each table entry against the declared activities.
 */
package router

import android.app.Application
import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The six route tables as the app loads them at start: a path of each group resolves, and every
 * path the tables register opens an activity the manifest declares.
 */
@RunWith(RobolectricTestRunner::class)
class AppRoutesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun everyRouteOfTheTablesResolvesToADeclaredActivity() {
        listOf(
            "/home/openactivity", "/home/splash", "/home/main", "/gallery/gallery", "/other/setting",
            "/subscribe/page", "/edit/combineedit", "/edit/aiphotopreview",
        ).forEach { assertNotNull(it, Router.getInstance().findTarget(it)) }

        @Suppress("UNCHECKED_CAST")
        val routes = Router::class.java.getDeclaredField("routes").apply { isAccessible = true }
            .get(Router) as Map<String, Class<*>>
        // Keeps paths whose first segment is one of GROUPS: "/home/main".split('/') gives ["",
        // "home", "main"], so index 1 is the group.
        val tablePaths = routes.filterKeys { it.split('/')[1] in GROUPS }
        // The count is a floor, so added routes still pass while lost ones fail.
        assertTrue(tablePaths.size >= 61)
        tablePaths.forEach { (path, target) ->
            val info = app.packageManager.getActivityInfo(ComponentName(app, target), 0)
            assertEquals(path, target.name, info.name)
        }
    }

    private companion object {
        val GROUPS = setOf("home", "gallery", "edit", "other", "subscribe")
    }
}
