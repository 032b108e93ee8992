/*
 * Shows a non-cancellable dialog with a content text and two buttons. Each button dismisses the
 * dialog and then calls the matching IconDialogListener method. It carries no ad and gives no
 * separate dismiss callback.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import com.cydelor.base.R
import databinding.IconBinding

class IconDialog(
        private val content: String,
        context: Context) : Dialog(context, R.style.DialogTheme) {

    private val binding = IconBinding.inflate(layoutInflater)

    @DrawableRes
    private var iconRes = -1

    interface IconDialogListener {

        fun onNegative()

        fun onPositive()
    }

    /**
     * This is nullable, and with no listener set a tap only closes the dialog.
     */
    var listener: IconDialogListener? = null

    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (iconRes != -1) {
            binding.ivIcon.setImageResource(iconRes)
        }

        binding.btnPositive.setOnClickListener(this::onPositiveClick)
        binding.btnNegative.setOnClickListener(this::onNegativeClick)

        binding.tvContent.text = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Dismissing comes first, so the listener runs after the window is already closed.
     */
    private fun onPositiveClick(v: View) {
        dismiss()
        listener?.onPositive()
    }

    private fun onNegativeClick(v: View) {
        dismiss()
        listener?.onNegative()
    }
}
