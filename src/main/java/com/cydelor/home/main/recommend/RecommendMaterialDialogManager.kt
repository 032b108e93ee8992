package com.cydelor.home.main.recommend

import com.cydelor.base.bean.TemplateGroup

/** Keeps the home groups that templates are recommended from; home hands each new list over. */
class RecommendMaterialDialogManager private constructor() {

    companion object {
        private val shared by lazy { RecommendMaterialDialogManager() }

        @JvmStatic
        fun getInstance(): RecommendMaterialDialogManager = shared
    }

    private val groups = ArrayList<TemplateGroup>()

    fun updateList(list: List<TemplateGroup>) {
        synchronized(groups) {
            groups.clear()
            groups.addAll(list)
        }
    }
}
