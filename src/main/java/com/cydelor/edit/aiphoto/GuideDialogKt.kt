package com.cydelor.edit.aiphoto

import android.app.Activity

fun Activity.createGuideDialog(): AiGuideTipDialog {
    // The constructor inflates the layout and sizes the window. The caller still has to call
    // show().
    return AiGuideTipDialog(this)
}
