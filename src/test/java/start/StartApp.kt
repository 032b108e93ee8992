package start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.net.HostConfig
import com.cydelor.home.SplashActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README "Start the app"): starts the server stand-in, points the app's host
 * setting at it, starts the launcher activity as the launcher intent would and follows the app's
 * own flow, printing each screen it reaches (activity and visible texts) to target/start/screens.txt
 * and, where Robolectric's native graphics load, a PNG of each screen to target/start/.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        private const val MAX_SCREENS = 12
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Set before the application starts, so VibeApplication builds its client on this host.
            val stub = StubServer().start()
            server = stub
            System.setProperty(HostConfig.HOST_PROPERTY, stub.url)
            println("server stand-in at ${stub.url}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            System.clearProperty(HostConfig.HOST_PROPERTY)
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val outDir = File("target/start").apply { mkdirs() }
    private var pngWorks = true

    @Test
    fun start() {
        server?.let { HostConfig.setHost(it.url) }
        // What the device has: its providers created at process start, the network online, storage,
        // notifications and photos allowed (so the permission prompt does not stop the walk).
        walk.AppWalk.deviceHost(app)
        val report = StringBuilder()
        val launcher = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        var n = 1
        record(n, activity, report)
        while (n < MAX_SCREENS) {
            // Where the screen waits for the user, press its forward button as a person would.
            val next = waitForNextActivity()
                ?: pressForward(activity, report)?.let { waitForNextActivity() } ?: break
            val className = next.component?.className ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(className) as Class<out Activity>
            activity = try {
                Robolectric.buildActivity(cls, next).setup().get()
            } catch (e: Throwable) {
                report.append("$className could not start: $e\n")
                println("$className could not start: $e")
                break
            }
            n++
            settle()
            record(n, activity, report)
        }
        report.append("flow ended after $n screen(s); process lifecycle ${androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle.currentState}\n")
        File(outDir, "screens.txt").writeText(report.toString())
        println("flow ended after $n screen(s); written to ${File(outDir, "screens.txt").absolutePath}")
    }

    /** Lets the app run (main looper, plus short real sleeps for network threads) until it starts an activity. */
    private fun waitForNextActivity(): Intent? {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Clicks the first shown view whose text reads like a forward button; its text, or null. */
    private fun pressForward(activity: Activity, report: StringBuilder): String? {
        val words = Regex("(?i)^(ok|next|continue|start|confirm|get started|done|skip)$")
        fun label(view: View): String? = when (view) {
            is TextView -> view.text.toString().trim()
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { label(view.getChildAt(it)) }
            else -> null
        }
        fun find(view: View): View? {
            if (!view.isShown) return null
            if (view.isClickable && label(view)?.let { words.matches(it) } == true) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        val button = find(activity.window.decorView) ?: return null
        val text = label(button)
        button.performClick()
        report.append("   pressed '$text'\n")
        return text
    }

    /** Lets a new screen load what it shows (its data arrives from the server on other threads). */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun record(n: Int, activity: Activity, report: StringBuilder) {
        val texts = mutableListOf<String>()
        val decor = activity.window?.decorView
        if (decor != null) collectTexts(decor, texts)
        val line = "$n. ${activity.javaClass.name}" + (if (activity.isFinishing) " (finished)" else "") +
            ": " + texts.joinToString(" | ")
        println(line)
        report.append(line).append('\n')
        if (decor != null) writePng(n, activity, decor)
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun writePng(n: Int, activity: Activity, decor: View) {
        if (!pngWorks) return
        try {
            val width = decor.width.takeIf { it > 0 } ?: 1080
            val height = decor.height.takeIf { it > 0 } ?: 1920
            if (decor.width == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                decor.layout(0, 0, width, height)
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File(outDir, "$n-${activity.javaClass.simpleName}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Throwable) {
            // Native graphics did not load on this machine: keep the texts, skip the pictures.
            pngWorks = false
            println("no PNG (native graphics unavailable): $e")
        }
    }
}
