package com.lanbetec

import android.app.Dialog
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.BaseEditActivity
import gallery.R

/**
 * The guide an AIGC template's gallery shows once: the result follows the look of the face in the
 * photo. It closes with its button, or with the screen.
 */
class RacialGuideDialog(activity: BaseEditActivity) : Dialog(activity, R.style.GalleryPermissionDialog), DefaultLifecycleObserver {

    init {
        setContentView(R.layout.dialog_racial_guide)
        findViewById<View>(R.id.racial_guide_confirm).setOnClickListener { dismiss() }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (isShowing) dismiss()
    }
}
