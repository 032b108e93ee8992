/*
 * Robolectric tests of the photo face swap task against StubServer. They cover a full run from
 * upload through job creation and polling to the downloaded result, then a cancel, an error code
 * returned by the fusion request, an HTTP failure on the upload, and a poll time-out. Each test
 * builds a new client and task with newTask and starts it with startSwap on one face file. It then
 * pumps the main looper through waitFor until the Recorder sees the callback it waits for. Before
 * every test the server, output folder and face file are set up again, and the server is stopped
 * after it.
 */
package com.cydelor.ai.facefusion

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.ai.facefusion.photoswap.TencentPhotoFaceSwapClient
import com.cydelor.ai.facefusion.photoswap.TencentPhotoFaceSwapTask
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import listener.AiTaskListener
import org.junit.After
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
import java.io.File

/**
 * The photo face swap, driven the way TencentPhotoSwapPresenter drives it (client.getTask /
 * client.createTask(projectId, modelId, templateId, sign, isOnline, saveDir, level) /
 * task.startSwap(paths, listener)), against the local server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FaceFusionTaskTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()
    private lateinit var saveDir: File
    private lateinit var face: File

    /** Records what the task reports. */
    private class Recorder : AiTaskListener {
        /**
         * Each callback appends its name here in arrival order, while the fields below keep the
         * last value each callback carried. Tests check both the order and the payloads.
         */
        val events = mutableListOf<String>()
        var exported: String? = null
        var errorCode: Int? = null
        var errorMsg: String? = null
        var cancelled = false
        var uploaded: List<String>? = null
        var created: String? = null

        override fun onStart() { events += "start" }
        override fun onUploadComplete(data: MutableList<String>?, hd: MutableList<String>?, keepPaths: MutableList<String>?) {
            uploaded = data; events += "upload"
        }
        override fun onTaskCreated(taskId: String) { created = taskId; events += "created" }
        override fun onExportComplete(path: String?) { exported = path; events += "export" }
        override fun onError(code: Int, msg: String?) { errorCode = code; errorMsg = msg; events += "error" }
        override fun onCancel() { cancelled = true; events += "cancel" }
    }

    @Before
    fun start() {
        AppContextHolder.init(context)
        server.start()
        server.pollsBeforeDone = 2
        HostConfig.setHost(server.url)
        // Deleted and recreated, so a file left by an earlier test cannot satisfy the output
        // checks.
        saveDir = File(context.cacheDir, "swap_out").apply { deleteRecursively(); mkdirs() }
        // The input face: a small JPEG written here.
        face = File(context.cacheDir, "face.jpg")
        val bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.rgb(200, 150, 120))
        face.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // If encoding wrote nothing, a short fixed byte array is written instead, so the upload
        // always has a non-empty file.
        if (face.length() == 0L) face.writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4, 0xFF.toByte(), 0xD9.toByte()))
    }

    @After
    fun stop() = server.stop()

    /**
     * Up to 400 rounds of idle plus a 25 ms sleep, then one last idle so callbacks posted at the
     * very end still run. It returns even if done never became true.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun newTask(client: TencentPhotoFaceSwapClient, modelId: String = "model1"): TencentPhotoFaceSwapTask {
        // The client must hold no task for this project and model before one is created, so each
        // test starts without a leftover task.
        assertNull(client.getTask("project1", modelId))
        val task = client.createTask("project1", modelId, "tpl1", "sign-key", true, saveDir.absolutePath, 1)
        // Poll fast in tests.
        task.initParam.interval = 50
        return task
    }

    @Test
    fun uploadThenFaceFusionReachesDoneAndTheResultDownloads() {
        val client = TencentPhotoFaceSwapClient(context, "")
        val task = newTask(client)
        // While it runs, the task can be found in the client by its project and model ids.
        assertEquals(task, client.getTask("project1", "model1"))
        val rec = Recorder()
        task.startSwap(listOf(face.absolutePath), rec)
        waitFor { rec.exported != null || rec.errorCode != null }

        assertNull("error ${rec.errorCode} ${rec.errorMsg}", rec.errorCode)
        assertEquals(BaseAiTask.STATE_DONE, task.status)
        assertEquals(1, rec.uploaded!!.size)
        assertTrue(rec.uploaded!!.first().startsWith(server.url + "/files/"))
        assertNotNull(rec.created)
        assertEquals(2, server.taskStatus(rec.created!!))
        val out = File(rec.exported!!)
        assertEquals(saveDir.absolutePath, out.parentFile!!.absolutePath)
        assertTrue(out.isFile)
        // The stand-in's result is derived from the uploaded face.
        assertTrue(out.length() > 0)
        // Progress is exactly 1 once the task is done.
        assertEquals(1f, task.getProgress())
        // The calls went to the face-fusion service with the template's ids.
        val paths = server.requests.map { it.path }
        assertTrue(paths.any { it.endsWith("tencent/uploadFaceImage") })
        val create = server.requests.first { it.path.endsWith("tencent/requestFaceFusion") }
        assertTrue(create.body, create.body.contains("projectId=project1") && create.body.contains("modelId=model1"))
        assertTrue(paths.any { it.endsWith("tencent/queryFaceFusion") })
        // A finished task leaves the client.
        assertNull(client.getTask("project1", "model1"))
        // Export is filtered out so the check holds wherever it arrived. The first three remaining
        // events must be start, upload and created, in that order.
        assertEquals(listOf("start", "upload", "created"), rec.events.filter { it != "export" }.take(3))
    }

    @Test
    fun aCancelStopsTheTask() {
        // With holdTasks set, the job is not expected to finish, so the task is still polling when
        // the cancel comes.
        server.holdTasks = true
        val client = TencentPhotoFaceSwapClient(context, "")
        val task = newTask(client)
        val rec = Recorder()
        task.startSwap(listOf(face.absolutePath), rec)
        waitFor { rec.created != null }
        assertNotNull(rec.created)
        task.cancel()
        // Waits for both the local onCancel and the server's record of the job, since the asserts
        // below check each one.
        waitFor { rec.cancelled && server.taskStatus(rec.created!!) == 4 }

        assertTrue(rec.cancelled)
        assertEquals(BaseAiTask.STATE_CANCELLED, task.status)
        assertEquals(4, server.taskStatus(rec.created!!))
        // The cancel request names the job by the id that onTaskCreated reported.
        assertTrue(server.requests.any { it.path.endsWith("tencent/cancelFaceFusion") && it.body.contains("jobId=${rec.created}") })
        assertNull(rec.exported)
        assertNull(rec.errorCode)
    }

    @Test
    fun aServerErrorCodeReachesTheCallback() {
        // Only the next requestFaceFusion call fails. Its NO_FACE_DETECTED code and message must
        // reach onError unchanged.
        server.failNext("requestFaceFusion", TencentErrorCode.NO_FACE_DETECTED.code, "no face")
        val client = TencentPhotoFaceSwapClient(context, "")
        val task = newTask(client)
        val rec = Recorder()
        task.startSwap(listOf(face.absolutePath), rec)
        waitFor { rec.errorCode != null || rec.exported != null }

        assertEquals(TencentErrorCode.NO_FACE_DETECTED.code, rec.errorCode)
        // TencentErrorCode.of maps the raw code back to the same enum entry.
        assertEquals(TencentErrorCode.NO_FACE_DETECTED, TencentErrorCode.of(rec.errorCode!!))
        assertEquals("no face", rec.errorMsg)
        assertEquals(BaseAiTask.STATE_FAILED, task.status)
        assertNull(rec.exported)
    }

    @Test
    fun anUploadHttpErrorReachesTheCallbackAsItsStatus() {
        // An HTTP 500 on the upload reaches onError as code 500. The task never creates a job, so
        // onTaskCreated is not called.
        server.failNext("uploadFaceImage", 500)
        val client = TencentPhotoFaceSwapClient(context, "")
        val task = newTask(client)
        val rec = Recorder()
        task.startSwap(listOf(face.absolutePath), rec)
        waitFor { rec.errorCode != null || rec.exported != null }

        assertEquals(500, rec.errorCode)
        assertNull(rec.created)
    }

    @Test
    fun aPollTimeOutEndsTheTaskWithTheTimeOutError() {
        server.holdTasks = true
        val client = TencentPhotoFaceSwapClient(context, "")
        val task = newTask(client)
        // A short timeout, so that the held job outlasts it well within waitFor's limit.
        task.initParam.timeout = 400
        val rec = Recorder()
        task.startSwap(listOf(face.absolutePath), rec)
        waitFor { rec.errorCode != null || rec.exported != null }

        assertEquals(AiErrorCode.TIMEOUT, rec.errorCode)
        assertEquals(BaseAiTask.STATE_FAILED, task.status)
        // The time-out comes after a job was created: the task ends as STATE_FAILED with
        // AiErrorCode.TIMEOUT, and no export follows.
        assertNotNull(rec.created)
        // The timed-out job is cancelled on the server too.
        waitFor { server.taskStatus(rec.created!!) == 4 }
        assertEquals(4, server.taskStatus(rec.created!!))
        assertNull(rec.exported)
    }
}
