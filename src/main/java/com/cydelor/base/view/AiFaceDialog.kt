package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.cydelor.base.R

/**
 * A centred dialog of the face task screens, [width] px wide and [height] px high (0 = wrap the
 * content).
 */
open class AiFaceDialog(context: Context, private val width: Int, private val height: Int) :
    Dialog(context, R.style.DialogTheme) {

    override fun onStart() {
        super.onStart()
        window?.run {
            setGravity(Gravity.CENTER)
            setLayout(
                if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
