/*
 * Shows a non-cancellable ad dialog with three tappable areas, each routed to one AdDialogListener
 * callback, while the banner goes into binding.container through getContainer. The text setters
 * write straight into the inflated views, and setConfirmText and setCancelText alias the secondary
 * and primary texts.
 */
package com.cydelor.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import databinding.ActionBinding

class ActionDialog(
    adScene: String,
    context: Context,
    backupScene: String?
) : AdDialog(adScene, context, backupScene) {

    private val binding = ActionBinding.inflate(layoutInflater)

    @DrawableRes
    private var iconRes = -1

    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (iconRes != -1) {
            binding.ivIcon.setImageResource(iconRes)
        }

        binding.tvPrimary.setOnClickListener(this::onPrimaryClick)
        binding.layoutSecondary.setOnClickListener(this::onSecondaryClick)
        binding.btnExtra.setOnClickListener(this::onTertiaryClick)
    }

    fun setPrimaryText(text: String) {
        binding.tvPrimary.text = text
    }

    fun setSecondaryText(text: String) {
        binding.tvSecondary.text = text
    }

    override fun getContainer(): ViewGroup = binding.container

    /** The confirm (onPositive) and cancel (onNegative) buttons' texts. */
    fun setConfirmText(text: String) = setSecondaryText(text)
    fun setCancelText(text: String) = setPrimaryText(text)

    /**
     * AdDialog.dismiss itself calls listener.onDismiss, so dismissing first makes onDismiss arrive
     * before onNegative or onPositive.
     */
    private fun onPrimaryClick(v: View) {
        dismiss()
        listener?.onNegative()
    }

    private fun onSecondaryClick(v: View) {
        dismiss()
        listener?.onPositive()
    }

    /**
     * Here onExtra runs before dismiss, so it comes ahead of onDismiss.
     */
    private fun onTertiaryClick(v: View) {
        listener?.onExtra()
        dismiss()
    }

}
