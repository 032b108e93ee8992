/*
 * Robolectric test that a task built by createTask from the caller's AiFaceInitParam carries its
 * userId, modelIds, mode and saveDir through to the stub server and to the saved result. run
 * starts a task on one face file and pumps the main looper until the listener reports an export
 * path or an error. The test then inspects the requests the server recorded.
 */
package com.cydelor.ai.base

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydelor.ai.aigc.style.AIGCClient
import com.cydelor.ai.swapface.SwapFaceClient
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import listener.AiTaskListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

/** A task created from the caller's own AiFaceInitParam sends its values and saves into its saveDir. */
@RunWith(RobolectricTestRunner::class)
class InitParamTaskTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Returns the export path, a string "error code msg", or null after about 400 rounds of 25 ms.
     * An error string makes the later File(...).parent check fail and show that text.
     */
    private fun run(client: BaseAiClient, param: AiFaceInitParam, face: File): String? {
        var result: String? = null
        val task = client.createTask(param)
        task.addListener(object : AiTaskListener {
            override fun onExportComplete(path: String?) { result = path }
            override fun onError(code: Int, msg: String?) { result = "error $code $msg" }
        })
        task.start(AiTaskInput().apply { inputs = listOf(face.absolutePath) })
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null) return result
            Thread.sleep(25)
        }
        return result
    }

    @Test
    fun theCallersUserModelIdsModeAndSaveDirReachTheServer() {
        AppContextHolder.init(context)
        val server = StubServer().start()
        // The server is set to finish a task after a single poll, so each run ends quickly.
        server.pollsBeforeDone = 1
        HostConfig.setHost(server.url)
        val saveDir = File(context.cacheDir, "own_dir").apply { mkdirs() }
        val face = File(context.cacheDir, "face.jpg")
        face.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Both tasks share the user, model id, saveDir and a 50 ms interval, and differ only in
        // mode and taskKey.
        fun param(mode: Int) = AiFaceInitParam().apply {
            taskKey = "k$mode"; userId = "user-7"; modelIds = mutableListOf("m-9"); this.mode = mode
            this.saveDir = saveDir.absolutePath; interval = 50
        }
        try {
            // Mode 2 picks the image2image style endpoint.
            val styled = run(AIGCClient(context, ""), param(2), face)
            assertEquals(saveDir.absolutePath, File(styled!!).parent)
            val create = server.requests.first { it.path.endsWith("createAiStyleTask") }
            assertTrue(create.path, create.path.endsWith("aigc/image2image/createAiStyleTask"))
            assertEquals("user-7", create.headers["userid"])
            // Mode 0 on the swap client goes to createSwapFace. The body check expects modelIds as
            // a JSON array holding the caller's id.
            val swapped = run(SwapFaceClient(context, ""), param(0), face)
            assertEquals(saveDir.absolutePath, File(swapped!!).parent)
            val swap = server.requests.first { it.path.endsWith("createSwapFace") }
            assertEquals("user-7", swap.headers["userid"])
            assertTrue(swap.body, swap.body.contains("\"modelIds\":[\"m-9\"]"))
        } finally {
            // Stopped in finally, so a failing assert does not leave the server running.
            server.stop()
        }
    }
}
