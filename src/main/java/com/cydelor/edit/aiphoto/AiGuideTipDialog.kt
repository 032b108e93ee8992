/*
 * Shows a legend sheet anchored to the bottom of the screen. The init block inflates the layout,
 * sizes the window using the height shared with AiToolGuideDialog, and then fills a four-part
 * colored legend line and three bullet labels from string resources. The close button is the only
 * handler the code attaches, and it dismisses the dialog.
 */
package com.cydelor.edit.aiphoto

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import binding.GuideTipBinding
import com.cydelor.edit.ResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.StyleRes

class AiGuideTipDialog(context: Context) : Dialog(context, StyleRes.DIALOG_THEME) {

    /**
     * Assigned in init rather than inline, and it must be set before setupViews runs because both
     * bind methods read it.
     */
    private val binding: GuideTipBinding

    private fun bindLegendText() {
        // 获取各个图例文字
        val hairText = context.getString(StringRes.FIRST_LABEL)
        val faceText = context.getString(StringRes.SECOND_LABEL)
        val bodyText = context.getString(StringRes.THIRD_LABEL)
        val backgroundText = context.getString(StringRes.FOURTH_LABEL)

        // 创建完整的图例文字，使用文字颜色区分
        val legendText = "$hairText + $faceText + $bodyText + $backgroundText"

        // 创建 SpannableString 来设置不同颜色的文字
        val spannableString = SpannableString(legendText)

        // 设置第一项文字颜色（粉色）
        val hairStart = legendText.indexOf(hairText)
        // Each span uses the offset of the label's first occurrence. With labels Hair, Face, Body
        // and Background the text is "Hair + Face + Body + Background", so Hair covers 0 to 4,
        // Face 7 to 11, Body 14 to 18 and Background 21 to 31.
        val hairEnd = hairStart + hairText.length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#E91E63")), // 粉色
            hairStart,
            hairEnd,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置第二项文字颜色（黄色）
        val faceStart = legendText.indexOf(faceText)
        val faceEnd = faceStart + faceText.length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFC107")), // 黄色
            faceStart,
            faceEnd,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置第三项文字颜色（绿色）
        val bodyStart = legendText.indexOf(bodyText)
        val bodyEnd = bodyStart + bodyText.length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#4CAF50")), // 绿色
            bodyStart,
            bodyEnd,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置第四项文字颜色（灰色）
        val backgroundStart = legendText.indexOf(backgroundText)
        val backgroundEnd = backgroundStart + backgroundText.length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#9E9E9E")), // 灰色
            backgroundStart,
            backgroundEnd,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.legendText.text = spannableString

    }

    /**
     * Writes "• label:" into three views looked up by id. A view missing from the layout is
     * skipped by the safe call, and the fourth label appears only in the legend line.
     */
    private fun bindLabels() {
        val label1 = "• ${context.getString(StringRes.FIRST_LABEL)}:"
        binding.root.findViewById<TextView>(ResourceIds.idFirstLabel)?.text = label1

        val label2 = "• ${context.getString(StringRes.SECOND_LABEL)}:"
        binding.root.findViewById<TextView>(ResourceIds.idSecondLabel)?.text = label2

        val label3 = "• ${context.getString(StringRes.THIRD_LABEL)}:"
        binding.root.findViewById<TextView>(ResourceIds.idThirdLabel)?.text = label3

    }

    /**
     * Order matters: the binding is created and set as content before configureWindow and
     * setupViews touch the window and the views.
     */
    init {
        binding = GuideTipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        configureWindow()
        setupViews()
    }

    private fun setupViews() {
        // 设置图例分类文字（使用资源文件）
        bindLegendText()
        // 设置标签文字（使用资源文件）
        bindLabels()
        // 设置关闭按钮
        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

    private fun configureWindow() {
        // Without a window nothing is sized or animated, and the dialog keeps its theme defaults.
        val window = window ?: return

        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(StyleRes.WINDOW_ANIMATION)
        
        // 计算并设置对话框高度
        val height = AiToolGuideDialog.calculateDialogHeight(window.context)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }
}
