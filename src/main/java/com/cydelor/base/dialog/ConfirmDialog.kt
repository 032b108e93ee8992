/*
 * Non-cancellable ad dialog with a title, a content text, an optional icon and two buttons, where
 * a reversed flag swaps which view carries confirm and which carries cancel. The primary and
 * secondary texts are kept in fields, and the four refresh helpers rebuild view texts, styles,
 * click listeners and icon from those fields and the flag. Every setter goes through these
 * helpers, so a view's text always matches the callback it fires.
 */
package com.cydelor.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.cydelor.base.R
import databinding.ConfirmBinding

class ConfirmDialog(
    private val title: String,
    private val content: String,
    adScene: String,
    context: Context,
    backupScene: String?
) : AdDialog(adScene, context, backupScene) {

    private val binding = ConfirmBinding.inflate(layoutInflater)

    @DrawableRes
    private var iconRes: Int = -1
    /**
     * These hold the cancel (primary) and confirm (secondary) texts apart from the views that show
     * them, so flipping reversed can swap the two without losing either.
     */
    private var primaryText: CharSequence = ""
    private var secondaryText: CharSequence = ""

    private var reversed: Boolean = false

    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        binding.tvTitle.text = title
        binding.tvContent.text = content

        // These are seeded from the layout's own button texts before updateButtonTexts runs.
        // Otherwise the empty defaults would overwrite those views.
        primaryText = binding.tvPrimary.text
        secondaryText = binding.tvSecondary.text

        updateButtonTexts()
        applyButtonStyle()
        bindClickListeners()
        updateIcon()
    }

    fun setPrimaryText(text: String) {
        primaryText = text
        updateButtonTexts()
    }

    fun setIcon(@DrawableRes icon: Int) {
        iconRes = icon
        updateIcon()
    }

    fun setSecondaryText(text: String) {
        secondaryText = text
        updateButtonTexts()
    }

    override fun getContainer(): ViewGroup = binding.container

    /** The confirm (onPositive) button's text and background, and the cancel (onNegative) text. */
    fun setConfirmText(text: String) = setSecondaryText(text)
    fun setCancelText(text: String) = setPrimaryText(text)
    /**
     * Targets whichever view currently fires onPositive: layoutSecondary normally, tvPrimary when
     * reversed. setReversed reapplies the default backgrounds through applyButtonStyle, so call
     * this after it.
     */
    fun setButtonBackground(@DrawableRes res: Int) =
        (if (reversed) binding.tvPrimary else binding.layoutSecondary).setBackgroundResource(res)

    /**
     * Returns early when the flag is unchanged. Otherwise texts, styles, listeners and icon are
     * all refreshed together.
     */
    fun setReversed(reversed: Boolean) {
        if (this.reversed == reversed) {
            return
        }

        this.reversed = reversed
        updateButtonTexts()
        applyButtonStyle()
        bindClickListeners()
        updateIcon()
    }

    private fun applyButtonStyle() {
        if (reversed) {
            binding.tvPrimary.background = ContextCompat.getDrawable(context, R.drawable.bg_dialog_primary_button)
            binding.tvPrimary.setTextColor(ContextCompat.getColorStateList(context, R.color.dialog_primary_button_text))

            binding.layoutSecondary.setBackgroundResource(R.drawable.bg_dialog_secondary_button)
            binding.tvSecondary.setTextColor(ContextCompat.getColorStateList(context, R.color.dialog_secondary_button_text))
        } else {
            binding.tvPrimary.background = ContextCompat.getDrawable(context, R.drawable.bg_dialog_primary_button)
            binding.tvPrimary.setTextColor(ContextCompat.getColorStateList(context, R.color.dialog_primary_button_text))

            binding.layoutSecondary.setBackgroundResource(R.drawable.bg_dialog_secondary_button)
            binding.tvSecondary.setTextColor(ContextCompat.getColorStateList(context, R.color.dialog_secondary_button_text))
        }
    }

    /**
     * Example: with primaryText "Cancel" and secondaryText "OK", normal order shows Cancel on
     * tvPrimary and OK on tvSecondary, while reversed shows OK on tvPrimary and Cancel on
     * tvSecondary.
     */
    private fun updateButtonTexts() {
        binding.tvPrimary.text = if (reversed) secondaryText else primaryText
        binding.tvSecondary.text = if (reversed) primaryText else secondaryText
    }

    private fun updateIcon() {
        // The icon shows only in normal order with a resource set; reversed hides it.
        if (reversed || iconRes == -1) {
            binding.ivIcon.visibility = View.GONE
        } else {
            binding.ivIcon.visibility = View.VISIBLE
            binding.ivIcon.setImageResource(iconRes)
        }
    }

    private fun bindClickListeners() {
        binding.tvPrimary.setOnClickListener(null)
        binding.layoutSecondary.setOnClickListener(null)

        // In normal order tvPrimary fires onNegative and layoutSecondary fires onPositive.
        // Reversed swaps them, so the confirm text and onPositive stay on the same view.
        if (reversed) {
            binding.tvPrimary.setOnClickListener(this::onFirstButtonClick)
            binding.layoutSecondary.setOnClickListener(this::onSecondButtonClick)
        } else {
            binding.tvPrimary.setOnClickListener(this::onAltSecondButtonClick)
            binding.layoutSecondary.setOnClickListener(this::onAltFirstButtonClick)
        }
    }

    /**
     * Each handler dismisses first, so the inherited onDismiss reaches the listener before
     * onPositive or onNegative.
     */
    private fun onFirstButtonClick(v: View) {
        dismiss()
        listener?.onPositive()
    }

    private fun onSecondButtonClick(v: View) {
        dismiss()
        listener?.onNegative()
    }

    private fun onAltSecondButtonClick(v: View) {
        dismiss()
        listener?.onNegative()
    }

    private fun onAltFirstButtonClick(v: View) {
        dismiss()
        listener?.onPositive()
    }

}
