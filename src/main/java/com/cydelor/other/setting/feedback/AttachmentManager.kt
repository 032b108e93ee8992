package com.cydelor.other.setting.feedback

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import res.IdRes

/**
 * The images attached to the feedback (at most [MAX]): each one is shown as a thumbnail in the
 * attachment row; a tap on a thumbnail removes it.
 */
class AttachmentManager(private val activity: Activity, private val handler: Handler?) {
    companion object {
        const val MAX = 3
    }

    private val attachments = ArrayList<Uri>()
    private val row: LinearLayout? = activity.findViewById(IdRes.attachmentRow)

    fun getAttachments(): List<Uri> = attachments

    fun getAttachmentPaths(): List<String> = attachments.map { it.toString() }

    fun canAddMore(): Boolean = attachments.size < MAX

    fun add(uri: Uri) {
        if (!canAddMore()) return
        attachments.add(uri)
        row?.addView(ImageView(activity).apply {
            setImageURI(uri)
            setOnClickListener { view ->
                attachments.remove(uri)
                row.removeView(view)
            }
        }, LinearLayout.LayoutParams(160, 160))
    }
}
