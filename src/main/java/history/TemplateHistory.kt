package history

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager

/** Records a template the user opened in TemplateManager's recent ids (the "Recent" list). */
class TemplateHistory private constructor() {

    fun record(item: TemplateItem) {
        val recent = TemplateManager.recentResIds()
        // Re-adding moves the id to the end, so the last used comes last.
        recent.remove(item.resId)
        recent.add(item.resId)
    }

    companion object {
        private val instance = TemplateHistory()

        @JvmStatic
        fun getInstance(): TemplateHistory = instance
    }
}
