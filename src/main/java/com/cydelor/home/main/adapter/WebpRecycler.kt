package com.cydelor.home.main.adapter

import kotlin.jvm.functions.Function2

/**
 * Calls [TemplateGroupAdapter.recycleWebp] on the adapter of the given [RecyclerHolder].
 */
internal object WebpRecycler : Function2<RecyclerHolder, Int, Unit> {

    /**
     * position is ignored. Other adapter types are skipped.
     */
    override fun invoke(holder: RecyclerHolder, position: Int) {
        (holder.recyclerView?.adapter as? TemplateGroupAdapter)?.recycleWebp()
    }
}
