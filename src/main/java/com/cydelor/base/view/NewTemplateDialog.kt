/*
 * Holds the template list that setTemplates gives it. On show it lists the templates' display
 * names from PathNameUtils in a system alert dialog that has only an OK button.
 */
package com.cydelor.base.view

import android.app.AlertDialog
import android.content.Context
import com.cydelor.base.R
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.PathNameUtils

/** Names the templates that are new since the last visit. */
class NewTemplateDialog(private val context: Context) {
    private var templates: List<TemplateItem> = emptyList()

    fun setTemplates(list: List<TemplateItem>) {
        templates = list
    }

    fun show() {
        // With an empty list no dialog appears at all.
        if (templates.isEmpty()) return
        AlertDialog.Builder(context)
            .setTitle(R.string.new_templates_title)
            .setItems(templates.map { PathNameUtils.getShowName(it.resShowName) }.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
