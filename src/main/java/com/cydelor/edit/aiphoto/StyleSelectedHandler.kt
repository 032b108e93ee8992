/*
 * A callback for a picked style: invoke passes the template and its index through a private method
 * to applyEffectTplStatic on the activity.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.EffectTpl

class StyleSelectedHandler(private val activity: RefToVideoEditActivity) : (EffectTpl, Int) -> Unit {
    override fun invoke(style: EffectTpl, index: Int) {
        onStyleSelected(style, index)
    }

    private fun onStyleSelected(style: EffectTpl, index: Int) {
        activity.applyEffectTplStatic(style, index)
    }
}
