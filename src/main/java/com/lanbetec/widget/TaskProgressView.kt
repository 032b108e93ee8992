package com.lanbetec.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The generation screen's progress block: the task tips, which loop while the loading animation
 * runs, and the progress text ("Generating 42%"), hidden for templates that show only the tips.
 */
class TaskProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tipsView = VerticalLoopTextView(context)
    private val progressText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
    }

    init {
        orientation = VERTICAL
        addView(progressText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(tipsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Sets the tips (shown first without looping); [tipsOnly] hides the progress text. */
    fun setTaskTips(tips: List<String>, tipsOnly: Boolean) {
        tipsView.setTexts(tips, false)
        progressText.visibility = if (tipsOnly) View.GONE else View.VISIBLE
    }

    fun setProgressText(text: String) {
        progressText.text = text
    }

    fun getProgressText(): CharSequence = progressText.text

    /** Starts looping the tips (does nothing while they already loop). */
    fun startAnim() {
        tipsView.start()
    }
}
