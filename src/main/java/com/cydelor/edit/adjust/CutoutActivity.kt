package com.cydelor.edit.adjust

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cydelor.base.BaseEditActivity
import com.cydelor.edit.R
import listener.AudioPickListener
import java.io.File

/**
 * Cutout of one photo of the template. The template engine's subject segmentation is not rebuilt:
 * the screen shows the photo and OK hands it back ("photo_path", "key_index") as the cutout.
 */
class CutoutActivity : BaseEditActivity(), AudioPickListener {
    override fun getRoute(): String = "/edit/combinecutout"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo_tool)
        val path = intent.getStringExtra("photo_path")
        val image = findViewById<ImageView>(R.id.tool_image)
        path?.let { Glide.with(image).load(File(it)).into(image) }
        findViewById<View>(R.id.tool_action).visibility = View.GONE
        findViewById<View>(R.id.tool_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tool_ok).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("photo_path", path).putExtra("key_index", intent.getIntExtra("key_index", 0)))
            finish()
        }
    }
}
