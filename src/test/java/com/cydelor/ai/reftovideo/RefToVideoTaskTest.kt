/*
 * Runs AI tasks end to end under Robolectric against a local StubServer. Each test builds
 * AiTaskParams, gets a task from a client, attaches a Recorder listener, starts the task with an
 * AiTaskInput, and then pumps the main looper until the listener reports an export or an error.
 * The tests then check what the stub received (the upload, the create-task body, the polling
 * queries) and what was written to disk. start() must run first, because it points HostConfig at
 * the stub before any task exists. stop() shuts the stub and deletes the temporary directory that
 * holds the input image and the task outputs.
 */
package com.cydelor.ai.reftovideo

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydelor.ai.aigc.style.AIGCClient
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AiTaskParams
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.net.HostConfig
import com.cydelor.base.view.aiface.AiFaceClientManager
import listener.AiTaskListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RefToVideoTaskTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new instance of the class for each test, so every test gets its own stub and
     * its own request log.
     */
    private val server = StubServer()
    private lateinit var workDir: File

    @Before
    fun start() {
        server.start()
        // Every request the tasks send goes to the stub only because the host is replaced here,
        // before any client or task is created.
        HostConfig.setHost(server.url)
        // The input PNG and the saveDir outputs live under this directory, so stop() can remove
        // everything with one recursive delete.
        workDir = kotlin.io.path.createTempDirectory("ref-to-video-test").toFile()
    }

    @After
    fun stop() {
        server.stop()
        workDir.deleteRecursively()
    }

    /**
     * Polls up to 400 times with a 25 ms sleep between tries, which is about 10 s plus looper
     * time. Each round first runs the pending main-looper messages, so listener callbacks posted
     * to the main thread can arrive. On timeout it returns without failing, and the assertions
     * that follow report the problem.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** A small real PNG made here: a red square with a blue band. */
    private fun inputImage(): File {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        // Rows y 20 through 27 (8 of the 48 rows) are blue and every other pixel is red.
        for (x in 0 until 64) for (y in 0 until 48) img.setRGB(x, y, if (y in 20..27) 0x0000FF else 0xFF0000)
        return File(workDir, "input.png").also { ImageIO.write(img, "png", it) }
    }

    /** Records what a task reports to its screen. */
    private class Recorder : AiTaskListener {
        /**
         * Every state is kept in the order it was reported, so last() is the final one.
         */
        val states = mutableListOf<Int>()
        var created: String? = null
        var exported: String? = null
        /**
         * Holds the error code and message together; null means no error has been reported since
         * the last reset.
         */
        var error: Pair<Int, String?>? = null
        override fun onStateChanged(state: Int) { states.add(state) }
        override fun onTaskCreated(taskId: String) { created = taskId }
        override fun onExportComplete(path: String?) { exported = path }
        override fun onError(code: Int, msg: String?) { error = code to msg }
    }

    /**
     * Leading slashes are stripped and only the end of the path is matched, so any prefix before
     * the endpoint name is ignored. For example, "/api/x/multipleUpload" matches "multipleUpload".
     */
    private fun calls(suffix: String) = server.requests.filter { it.path.trimStart('/').endsWith(suffix) }

    /** A request body with org.json's escaped slashes undone. */
    private fun bodyOf(suffix: String) = calls(suffix).single().body.replace("\\/", "/")

    @Test
    fun aRefToVideoTaskUploadsReachesDoneAndItsVideoDownloads() {
        val input = inputImage()
        // As RefToVideoPresenter.startTask: the shared image-to-video client, AiVideoUnify type.
        AiFaceClientManager.init(context)
        val params = AiTaskParams().apply {
            taskKey = "42_u1"
            modelId = "42"
            userId = "u1"
            userSign = "key"
            isOnline = true
            saveDir = File(workDir, "out").absolutePath
            taskType = P2Type.AiVideoUnify
            level = 1
            deviceToken = "token1"
            pollingInterval = 50L
            // The 15 s polling timeout is longer than waitFor's roughly 10 s budget, so a task
            // that never finishes ends the wait without an error and fails the assertions below.
            pollingTimeout = 15000L
        }
        val task = AiFaceClientManager.image2VideoClient().createTask(params)
        // Identity check: the client keeps the created task under its taskKey and getTask returns
        // that same object.
        assertTrue(task === AiFaceClientManager.image2VideoClient().getTask("42_u1"))
        val recorder = Recorder()
        task.addListener(recorder)
        task.start(AiTaskInput().apply {
            inputs = listOf(input.absolutePath)
            prompt = "dance"
            ratio = "1:1"
            targetInfo = P2Type.AiVideoUnify
            styleParams = hashMapOf("example" to "ex1", "entrance" to "home")
            videoUrlParams = hashMapOf("videoUrls" to listOf("http://example.com/ref.mp4"))
        })
        // The wait ends on whichever comes first, an export or an error.
        waitFor { recorder.exported != null || recorder.error != null }

        assertNull(recorder.error)
        assertEquals(BaseAiTask.STATE_DONE, task.status)
        assertEquals(1, calls("multipleUpload").size)
        val create = bodyOf("image2video/unifiedTaskCreate")
        // The body is passed as the assertion message, so a failure prints the whole request.
        assertTrue(create, create.contains("\"prompt\":\"dance\"") && create.contains("\"example\":\"ex1\""))
        assertTrue(create, create.contains("\"videoUrls\":[\"http://example.com/ref.mp4\"]"))
        // "/files/" is where the stub serves uploads, so this shows that the uploaded file's URL
        // was passed into the create request. level 1 comes from the params.
        assertTrue(create, create.contains("/files/") && create.contains("\"level\":1"))
        // The task must have polled the query endpoint at least three times before the result
        // arrived.
        assertTrue(calls("image2VideoQuery").size >= 3)
        // onTaskCreated must report the same id that the task exposes.
        assertEquals(task.taskId, recorder.created)
        assertNotNull(recorder.exported)
        val video = File(recorder.exported!!)
        assertTrue(video.isFile && video.name.endsWith(".mp4"))
        assertTrue(video.absolutePath.startsWith(File(workDir, "out").absolutePath))
        // The result is derived from the uploaded input: an mp4 wrapping the image's bytes.
        val bytes = video.readBytes()
        // In an MP4 the first 4 bytes are the box size and bytes 4 to 7 are the box type "ftyp".
        // ISO-8859-1 maps each byte to exactly one character.
        assertEquals("ftyp", String(bytes, 4, 4, Charsets.ISO_8859_1))
        val png = input.readBytes()
        assertTrue(bytes.size > png.size)
        assertEquals(BaseAiTask.STATE_DONE, recorder.states.last())
        // After removeTask, the client no longer returns the task under its key.
        AiFaceClientManager.image2VideoClient().removeTask("42_u1")
        assertNull(AiFaceClientManager.image2VideoClient().getTask("42_u1"))
    }

    @Test
    fun anImageStyleTaskUploadsReachesDoneAndItsImageDownloads() {
        val input = inputImage()
        val client = AIGCClient(context, "")
        // This params object leaves taskType and level unset, unlike the video test.
        val task = client.createTask(AiTaskParams().apply {
            taskKey = "style_u1"
            modelId = "style7"
            userId = "u1"
            userSign = "key"
            isOnline = true
            saveDir = File(workDir, "out").absolutePath
            deviceToken = "token1"
            pollingInterval = 50L
            pollingTimeout = 15000L
        })
        val recorder = Recorder()
        task.addListener(recorder)
        task.start(AiTaskInput().apply {
            inputs = listOf(input.absolutePath)
            styleParams = hashMapOf("styleName" to "anime")
        })
        waitFor { recorder.exported != null || recorder.error != null }

        assertNull(recorder.error)
        assertEquals(BaseAiTask.STATE_DONE, task.status)
        assertEquals(1, calls("multipleUpload").size)
        val create = bodyOf("faceFusion/createAiStyleTask")
        // The upload must appear in the create body as a stub /files/ URL, next to the styleParams
        // that carry the chosen style name.
        assertTrue(create, create.contains("\"styleParams\"") && create.contains("anime") && create.contains("/files/"))
        assertTrue(calls("queryAiStyleTask").size >= 3)
        val image = File(recorder.exported!!)
        assertTrue(image.isFile)
        // The style result is the uploaded (compressed) input handed back by the stand-in.
        assertTrue(image.length() > 0)
        // The downloaded result is compared with the bytes the stub stored for the upload, not
        // with the original PNG.
        assertArrayEquals(firstUploadedFile(), image.readBytes())
    }

    @Test
    fun aStyleTaskStartedAgainAfterAFailureReportsAgain() {
        val task = AIGCClient(context, "").createTask(AiTaskParams().apply {
            taskKey = "style_u1"
            modelId = "style7"
            userId = "u1"
            userSign = "key"
            saveDir = File(workDir, "out").absolutePath
        })
        val recorder = Recorder()
        task.addListener(recorder)
        // The photo is gone by the time the task starts, and again on the retry.
        val gone = AiTaskInput().apply { inputs = listOf(File(workDir, "deleted.png").absolutePath) }
        task.start(gone)
        waitFor { recorder.error != null }
        assertEquals(BaseAiTask.STATE_FAILED, task.status)

        // Cleared so that the second waitFor waits for a new report instead of returning at once
        // on the old one.
        recorder.error = null
        task.start(gone)
        waitFor { recorder.error != null }
        assertNotNull("the retry reports its failure too", recorder.error)
    }

    /** The bytes the stand-in stored for the first upload (served back under /files/). */
    private fun firstUploadedFile(): ByteArray {
        val create = bodyOf("faceFusion/createAiStyleTask")
        val url = Regex("http://127\\.0\\.0\\.1:\\d+/files/[^\"\\\\]+").find(create)!!.value
        // Fetched over HTTP from the stub, so this only works while the server is still running,
        // that is, inside the test body.
        return java.net.URL(url).readBytes()
    }
}
