package com.cydelor.home.main.view

import androidx.fragment.app.FragmentActivity
import com.cydelor.base.dialog.MessageDialog

/** Shows a notice text (e.g. what a new version brings); [callback] runs once it is closed. */
object NoticeDialogUtil {
    @JvmStatic
    fun show(activity: FragmentActivity, text: String, callback: Runnable?) {
        val shown = MessageDialog.showDialog(activity, null, null, text, null,
            object : MessageDialog.MessageDialogListener {
                override fun onNegative() {}

                override fun onPositive() {}

                override fun onDismiss() {
                    callback?.run()
                }
            })
        if (shown == null) callback?.run()
    }
}
