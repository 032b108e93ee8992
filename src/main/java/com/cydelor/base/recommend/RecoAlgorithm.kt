package com.cydelor.base.recommend

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager

/** The templates recommended after a save: every loaded template the user has not disliked. */
object RecoAlgorithm {
    @JvmStatic
    val recommendList: List<TemplateItem>
        get() {
            val disliked = TemplateManager.dislikeResIds()
            return TemplateManager.templateItems().filter { it.resId !in disliked }.distinctBy { it.resId }
        }
}
