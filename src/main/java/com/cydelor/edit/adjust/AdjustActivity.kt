/*
 * Shows the photo at "photo_path", and each Rotate tap turns only the view by a further 90
 * degrees. OK then writes that same angle into a new JPEG in the cache folder. The on-screen
 * preview and the saved file both read the one degrees counter, so they always match. If the photo
 * could not be decoded, or the angle is back to 0, OK closes without setting a result.
 */
package com.cydelor.edit.adjust

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.cydelor.base.BaseEditActivity
import com.cydelor.edit.R
import listener.AudioPickListener
import java.io.File

/**
 * Adjusts one photo of the template: each Rotate turns it a quarter turn; OK saves the turned
 * photo and returns its path ("photo_path") with the photo's "key_index".
 */
class AdjustActivity : BaseEditActivity(), AudioPickListener {
    /**
     * Null when the intent has no path or the file cannot be decoded.
     */
    private var bitmap: Bitmap? = null
    private var degrees = 0

    override fun getRoute(): String = "/edit/combineadjust"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo_tool)
        val image = findViewById<ImageView>(R.id.tool_image)
        bitmap = intent.getStringExtra("photo_path")?.let { BitmapFactory.decodeFile(it) }
        image.setImageBitmap(bitmap)
        findViewById<View>(R.id.tool_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tool_action).setOnClickListener {
            // Wraps so the angle stays in 0..270: four taps give 90, 180, 270, 0, and save()
            // treats 0 as unchanged.
            degrees = (degrees + 90) % 360
            image.rotation = degrees.toFloat()
        }
        findViewById<View>(R.id.tool_ok).setOnClickListener { save() }
    }

    private fun save() {
        val source = bitmap
        // No setResult here, so the caller receives RESULT_CANCELED.
        if (source == null || degrees == 0) {
            finish()
            return
        }
        // For 90 or 270 degrees the width and height swap, e.g. 4000x3000 becomes 3000x4000.
        val rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        // The timestamp gives each save its own file name.
        val out = File(cacheDir, "adjust_" + System.currentTimeMillis() + ".jpg")
        out.outputStream().use { rotated.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Echoes "key_index" (0 when absent) so the caller knows which photo to replace.
        setResult(RESULT_OK, Intent().putExtra("photo_path", out.path).putExtra("key_index", intent.getIntExtra("key_index", 0)))
        finish()
    }
}
