/*
 * Reads every field of the draft on the caller's thread, then queues one job on a single worker
 * thread, so reports are sent one at a time in the order they were made. The job first checks that
 * a host is set. It then uploads the attachments one after another, collecting the url the server
 * returns for each, and posts the JSON body through one shared OkHttpClient. An attachment that
 * fails is skipped without stopping the report, and a failed submit is caught and logged.
 */
package report

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import com.cydelor.base.AppSettings
import com.cydelor.base.net.HostConfig
import com.cydelor.other.setting.feedback.FeedbackDraft
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import version.AppVersionProvider
import java.util.concurrent.Executors

/**
 * Sends the feedback the feedback page collects to the app server: each attached image is
 * uploaded first ("/upload", answered with its url), then the text, the contact email, the
 * image urls and the device / app facts go as JSON to "/common/feedback/submit". It runs off the
 * main thread; a failure is logged (the page has already thanked the user).
 */
object FeedbackReporter {
    private const val TAG = "FeedbackReporter"
    const val SUBMIT_PATH = "/common/feedback/submit"
    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val client = OkHttpClient()
    /**
     * A single worker thread, so queued reports never run in parallel.
     */
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun report(context: Context, draft: FeedbackDraft) {
        // Only the application context goes to the background job, and the draft's values are read
        // now, before the job runs.
        val app = context.applicationContext
        val content = draft.getContent()
        val email = draft.getEmail()
        val attachments = draft.getAttachments()
        val seconds = draft.getEditSeconds()
        executor.execute {
            val host = HostConfig.getHost()
            // An empty host means no server is configured, and the report is dropped instead of
            // being posted to a relative url.
            if (host.isEmpty()) {
                Log.w(TAG, "no server host: feedback not sent")
                return@execute
            }
            try {
                val urls = JSONArray()
                for (path in attachments) {
                    try {
                        // A null result, from an unreadable uri or a reply without a url, leaves
                        // that image out. The urls array keeps the order of the attachments that
                        // were uploaded.
                        upload(app, host, path)?.let { urls.put(it) }
                    } catch (e: Exception) {
                        Log.w(TAG, "attachment not uploaded", e)
                    }
                }
                val body = JSONObject()
                    .put("content", content)
                    .put("email", email)
                    .put("images", urls)
                    .put("uid", AppSettings.getInstance().getUserId().orEmpty())
                    .put("appVersion", AppVersionProvider.getVersionName(app))
                    .put("model", Build.MODEL.orEmpty())
                    .put("osVersion", Build.VERSION.RELEASE.orEmpty())
                    .put("editSeconds", seconds)
                val request = Request.Builder().url(host + SUBMIT_PATH)
                    .post(body.toString().toRequestBody(JSON)).build()
                // The response is only logged and then closed by use. Any HTTP status, including
                // an error status, ends the job here without a retry.
                client.newCall(request).execute().use { Log.d(TAG, "feedback sent: ${it.code}") }
            } catch (e: Exception) {
                Log.e(TAG, "feedback not sent", e)
            }
        }
    }

    private fun upload(context: Context, host: String, path: String): String? {
        // path is parsed as a uri string and the whole file is read into memory. A null stream
        // returns null without any upload.
        val bytes = context.contentResolver.openInputStream(Uri.parse(path))?.use { it.readBytes() } ?: return null
        val request = Request.Builder().url("$host/upload?fileName=feedback.jpg")
            .post(bytes.toRequestBody("image/jpeg".toMediaType())).build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: return null
            // Expects a reply shaped like {"data":{"url":...}}. A missing data object gives null,
            // a missing url gives an empty string, and text that is not JSON throws, which the
            // caller catches.
            return JSONObject(text).optJSONObject("data")?.optString("url")
        }
    }
}
