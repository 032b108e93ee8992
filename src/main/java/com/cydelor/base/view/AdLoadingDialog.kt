package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import com.cydelor.base.R

/** A spinner shown over the screen while an ad opens. */
class AdLoadingDialog(context: Context) : Dialog(context, R.style.DialogTheme) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
