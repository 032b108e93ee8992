package com.cydelor.edit.aiphoto

import android.app.Activity

fun Activity.createGuideDialog(): AiGuideTipDialog {
    // The constructor inflates the layout and sizes the window. The caller still has to call
    // show().
    return AiGuideTipDialog(this)
}

/** The AI tools' description dialog, under the name the hosts use. */
typealias AiToolDescDialog = AiGuideTipDialog

fun createAiToolDescDialog(activity: Activity) = activity.createGuideDialog()
