/*
 * Builds its layout in code: a centred percent label, a horizontal bar with a maximum of 100, and
 * a cancel button, stacked vertically with 16 dp padding. Back can't close the dialog. The button
 * only reports to the callback, so the caller decides whether to dismiss. setProgress clamps the
 * value and updates both the bar and the label.
 */
package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cydelor.base.R

/** A progress dialog for a download (and the export after it), with a cancel button. */
class DownloadProgressDialog(context: Context) : Dialog(context) {

    interface Callback {
        fun onCancel()
    }

    private var callback: Callback? = null
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val progressText = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        setCancelable(false)
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(progressText)
            addView(progressBar)
            addView(Button(context).apply {
                setText(R.string.detail_cancel)
                // The callback is read at click time, so one set after construction still receives
                // the cancel.
                setOnClickListener { callback?.onCancel() }
            })
        }
        setContentView(root)
        // Starts at 0% so the label already has text when the dialog first shows.
        setProgress(0, 0L)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Shows [progress] percent; [total] is the size in bytes when known (0 otherwise). */
    fun setProgress(progress: Int, total: Long) {
        // Out-of-range values are clamped: 130 shows as 100% and -5 as 0%.
        val value = progress.coerceIn(0, 100)
        progressBar.progress = value
        progressText.text = context.getString(R.string.detail_download_progress, value)
    }

    /**
     * The Int overload widens total to Long and forwards.
     */
    fun setProgress(progress: Int, total: Int) = setProgress(progress, total.toLong())

    /**
     * Reads the clamped value back from the bar.
     */
    fun getProgress(): Int = progressBar.progress
}
