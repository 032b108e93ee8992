package com.cydelor.home.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The AI tools page's loading spinner: start() shows it spinning, stop() hides it. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {
    fun start() {
        isIndeterminate = true
        visibility = VISIBLE
    }

    fun stop() {
        visibility = GONE
    }

    fun startLoading() = start()

    fun stopLoading() = stop()
}
