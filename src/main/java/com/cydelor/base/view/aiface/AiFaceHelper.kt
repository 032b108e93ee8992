package com.cydelor.base.view.aiface

import com.cydelor.base.bean.TemplateItem
import history.TemplateHistory

/** What the result page records when a face task's result is saved to the gallery. */
object AiFaceHelper {
    private val savedPaths = LinkedHashSet<String>()

    /** The result at [path] was saved. */
    @JvmStatic
    fun markSaved(path: String) {
        savedPaths.add(path)
    }

    @JvmStatic
    fun isSaved(path: String): Boolean = path in savedPaths

    /** The saved result's template goes into the recent templates. */
    @JvmStatic
    fun saveHistory(path: String, item: TemplateItem?) {
        item?.let { TemplateHistory.getInstance().record(it) }
    }
}
