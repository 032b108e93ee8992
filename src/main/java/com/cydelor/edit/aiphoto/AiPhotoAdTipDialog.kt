/*
 * Builds a tip dialog on AdDialog that cannot be cancelled. The constructor puts content into
 * nameText. Taps on durationText or badgeLayout dismiss the dialog and then report negative or
 * positive to the inherited listener. The setters change the title, image and message after
 * construction.
 */
package com.cydelor.edit.aiphoto

import android.content.Context
import android.view.ViewGroup
import app.edit.binding.StickerItemBinding
import com.cydelor.base.dialog.AdDialog

class AiPhotoAdTipDialog(
    content: String,
    adScene: String,
    context: Context,
    backupScene: String
) : AdDialog(adScene, context, backupScene) {

    private val binding: StickerItemBinding = StickerItemBinding.inflate(layoutInflater)

    private var selectedImageRes: Int = -1

    /**
     * Hands actionLayout to AdDialog through this override.
     */
    override fun getContainer(): ViewGroup = binding.actionLayout

    fun setTitleText(text: String) {
        binding.durationText.text = text
    }

    fun setImage(imageRes: Int) {
        this.selectedImageRes = imageRes
        binding.thumbnailImage.setImageResource(imageRes)
    }

    fun setMessageText(text: String) {
        binding.tagText.text = text
    }

    companion object {}

    init {
        // 先设置布局
        setContentView(binding.root)

        // 现在绑定数据（布局已设置）
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        if (selectedImageRes != -1) {
            binding.thumbnailImage.setImageResource(selectedImageRes)

        }
        binding.durationText.setOnClickListener {
            dismiss()
            listener?.onNegative()
        }

        binding.badgeLayout.setOnClickListener {
            dismiss()
            this.listener?.onPositive()
        }
        binding.nameText.text = content
    }
}
