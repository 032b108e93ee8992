/*
 * The output path is read once, lazily, from the start intent. onCreate, onActivityResult and
 * finishWith all share it, so every result carries it back, success or not. onCreate makes a
 * content Uri for the file through the app's FileProvider, gives the camera app read and write
 * access to it and starts the capture. onActivityResult then checks the file itself and does not
 * rely on the result code alone. Callers build the start intent with the companion's intent().
 */
package com.lanbetec.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Route /gallery/camera: starts the system camera for the given action, writing to the given
 * file, and returns RESULT_OK with that path ("key_camera_output") once the file holds the capture;
 * RESULT_CANCELED otherwise.
 */
class CameraActivity : AppCompatActivity() {

    private val outputPath: String? by lazy { intent.getStringExtra(KEY_OUTPUT) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity already has its camera request pending, and that result is
        // delivered to the new instance, so starting again would open a second capture.
        if (savedInstanceState != null) return
        val path = outputPath
        if (path == null) {
            finishWith(Activity.RESULT_CANCELED)
            return
        }
        val file = File(path)
        // The camera app writes into this file, so its directory has to exist first.
        file.parentFile?.mkdirs()
        val uri: Uri = try {
            // getUriForFile throws when the file lies outside the provider's configured paths, and
            // a plain file Uri is used then.
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } catch (e: Exception) {
            Uri.fromFile(file)
        }
        // With no action extra this falls back to a still-image capture.
        val capture = Intent(intent.getStringExtra(KEY_ACTION) ?: MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // When no app handles the action, the caller gets RESULT_CANCELED instead of a crash.
        try {
            startActivityForResult(capture, REQUEST_SYSTEM_CAMERA)
        } catch (e: Exception) {
            finishWith(Activity.RESULT_CANCELED)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SYSTEM_CAMERA) return
        val file = outputPath?.let { File(it) }
        // A missing or zero-length file counts as cancelled even when the camera app reported OK.
        if (resultCode == Activity.RESULT_OK && file != null && file.exists() && file.length() > 0) {
            finishWith(Activity.RESULT_OK)
        } else {
            finishWith(Activity.RESULT_CANCELED)
        }
    }

    private fun finishWith(code: Int) {
        // The path goes back on cancel too, so the caller can clean up or reuse the file.
        setResult(code, Intent().putExtra(KEY_OUTPUT, outputPath))
        finish()
    }

    companion object {
        const val KEY_ACTION = "key_camera_action"
        const val KEY_OUTPUT = "key_camera_output"
        private const val REQUEST_SYSTEM_CAMERA = 1

        @JvmStatic
        fun intent(context: Context, action: String, outputPath: String): Intent =
            Intent(context, CameraActivity::class.java)
                .putExtra(KEY_ACTION, action)
                .putExtra(KEY_OUTPUT, outputPath)
    }
}
