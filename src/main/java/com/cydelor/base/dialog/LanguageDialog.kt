package com.cydelor.base.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cydelor.base.R
import com.cydelor.base.bean.LanguageBean

/**
 * The language picker: one row per language (its own name); the preselected code is marked.
 * A tap hands the name and the code to the listener and closes the dialog; closing without a
 * choice calls onClose. [firstChoice] is true on the first-run prompt from home, where a choice
 * is expected, so it can't be cancelled by a tap outside.
 */
class LanguageDialog(private val firstChoice: Boolean = false) : DialogFragment() {

    interface Listener {
        fun onLanguageSelected(language: String?, choosePosition: String?)
        fun onClose()
    }

    /** The name the home screen's listener implements. */
    interface OnLanguageSelectListener : Listener

    private var listener: Listener? = null
    private var languages: List<LanguageBean> = emptyList()
    private var chosen: String? = null
    private var selected = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setData(list: List<LanguageBean>?, chooseLanguage: String?) {
        languages = list ?: emptyList()
        chosen = chooseLanguage
    }

    fun setLanguages(list: List<LanguageBean>?, chooseLanguage: String?) = setData(list, chooseLanguage)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (bean in languages) {
            column.addView(TextView(context).apply {
                text = bean.t
                textSize = 16f
                setPadding(48, 32, 48, 32)
                if (!chosen.isNullOrEmpty() && bean.c.contains(chosen!!)) {
                    setBackgroundResource(R.drawable.other_plan_selected)
                }
                setOnClickListener {
                    selected = true
                    listener?.onLanguageSelected(bean.t, bean.c)
                    dismissAllowingStateLoss()
                }
            })
        }
        isCancelable = !firstChoice
        return Dialog(context, R.style.DialogTheme).apply {
            setContentView(ScrollView(context).apply { addView(column) })
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        if (!selected) listener?.onClose()
    }
}
