package com.cydelor.base.view.aiface

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cydelor.base.R
import com.cydelor.base.view.AiFaceDialog
import com.cydelor.common.utils.ThreadUtils

/** The dialogs of the face task flow. */
object AiFaceDialogs {

    /**
     * Says that the template's task is still running (or, with a [failType] error code, that it
     * failed); its button closes it.
     */
    @JvmStatic
    fun createFailDialog(activity: Activity, failType: Int): Dialog {
        val dialog = AiFaceDialog(activity, ThreadUtils.dpToPx(activity, 280f), 0)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_task_error, null, false)
        view.findViewById<TextView>(R.id.tv_message).text =
            if (failType == 0) activity.getString(R.string.ai_face_task_running)
            else activity.getString(R.string.error_common) + "(" + failType + ")"
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        return dialog
    }
}
