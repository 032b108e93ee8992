/*
 * An AdDialog whose body is the dialog_limited_popup layout: the constructor fills the content
 * text and wires both buttons to dismiss and then notify the listener, the setters restyle parts
 * afterwards, and getContainer tells the base class where the ad view goes.
 */
package com.cydelor.base.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.cydelor.base.R

/**
 * The popup shown when the free uses are spent: [content], a confirm button (to the subscribe
 * page: [AdDialog.AdDialogListener.onPositive]) and a cancel button (onNegative), with the ad of
 * [adScene] below.
 */
class LimitedPopupDialog(
    content: String,
    adScene: String,
    context: Context,
    backupScene: String?
) : AdDialog(adScene, context, backupScene) {

    /**
     * Property initializers run before init in declaration order, so root is inflated before
     * setContentView and the button lookups use it.
     */
    private val root = LayoutInflater.from(context).inflate(R.layout.dialog_limited_popup, null, false)
    private val confirm: TextView = root.findViewById(R.id.limited_popup_confirm)
    private val cancel: TextView = root.findViewById(R.id.limited_popup_cancel)

    init {
        setContentView(root)
        // Back presses and outside taps leave the popup open; the two buttons are its own ways to
        // close.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        root.findViewById<TextView>(R.id.limited_popup_content).text = content
        confirm.setOnClickListener {
            // Dismissed first, so a listener that opens the subscribe page or another dialog does
            // so after this one is gone.
            dismiss()
            listener?.onPositive()
        }
        cancel.setOnClickListener {
            dismiss()
            listener?.onNegative()
        }
    }

    fun setConfirmText(text: String) {
        confirm.text = text
    }

    fun setCancelText(text: String) {
        cancel.text = text
    }

    /**
     * Only the confirm button takes the new background.
     */
    fun setButtonBackground(@DrawableRes res: Int) {
        confirm.setBackgroundResource(res)
    }

    fun setContent(text: String) {
        root.findViewById<TextView>(R.id.limited_popup_content).text = text
    }

    fun setIcon(@DrawableRes res: Int) {
        root.findViewById<ImageView>(R.id.limited_popup_icon).apply {
            setImageResource(res)
            visibility = View.VISIBLE
        }
    }

    /**
     * The ad of adScene is placed into this view of the layout.
     */
    override fun getContainer(): ViewGroup = root.findViewById(R.id.limited_popup_ad)
}
