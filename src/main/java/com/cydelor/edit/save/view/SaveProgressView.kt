/*
 * Builds a vertical column in code: first frame, progress bar, percentage text, and an ad area
 * holding one button. bindFirstFrame shows the helper's first frame and starts the export. Each
 * progress value goes to the bar and the text, and the finished path goes to the caller.
 * setEmptyAdClickListener attaches the button's click handler, and onDestroy detaches it.
 */
package com.cydelor.edit.save.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydelor.edit.R
import export.ExportHelper

/**
 * The save progress for users without a subscription: the first frame, the progress in percent
 * and an ad area whose "remove ads" button opens the subscription.
 */
class SaveProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SaveProgressView2 {

    private val firstFrame = ImageView(context)
    /**
     * A max of 100 makes each progress value a percentage, e.g. 37 fills 37% of the bar.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val progressText = TextView(context).apply { id = R.id.save_progress_text }
    private val adContainer = FrameLayout(context)
    private val removeAdButton = Button(context).apply { setText(R.string.save_remove_ads) }

    init {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 makes the frame take whatever height the bar, text and ad
            // area leave over.
            addView(firstFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(progressBar)
            addView(progressText)
            addView(adContainer.apply { addView(removeAdButton) })
        }
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun bindFirstFrame(helper: ExportHelper, ratio: Float, exportFinish: (String) -> Unit) {
        helper.showFirstFrame(firstFrame)
        helper.startExport({ progress ->
            progressBar.progress = progress
            progressText.text = context.getString(R.string.save_progress, progress)
        }, { path ->
            progressBar.visibility = View.GONE
            exportFinish(path)
        })
    }

    override fun setEmptyAdClickListener(listener: (View) -> Unit) {
        // The listener receives the ad container, not the button that was clicked.
        removeAdButton.setOnClickListener { listener(adContainer) }
    }

    override fun onDestroy() {
        removeAdButton.setOnClickListener(null)
    }
}
