package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.PathNameUtils
import com.cydelor.home.R

/**
 * The templates a gift-box reward unlocks, one line each: a tap picks the template and closes the
 * list; closing the list in any way tells [listener] onDismiss.
 */
class GiftBoxHelper(
    context: Context,
    templates: List<TemplateItem>,
    private val listener: GiftBoxRewardListener
) : Dialog(context, R.style.HomeSettingDialog) {

    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (template in templates) {
            list.addView(TextView(context).apply {
                text = PathNameUtils.getShowName(template.resShowName)
                setPadding(32, 24, 32, 24)
                setOnClickListener {
                    dismiss()
                    listener.onRewardClick(template)
                }
            })
        }
        setContentView(ScrollView(context).apply { addView(list) })
        setOnDismissListener { listener.onDismiss() }
    }
}
