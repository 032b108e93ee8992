package com.cydelor.home.main.adapter

import kotlin.jvm.functions.Function2

/**
 * Calls [TemplateGroupAdapter.refresh] on the adapter of the given [RecyclerHolder]
 * when the scroll state changes.
 */
internal object ScrollStateDispatcher :
    Function2<RecyclerHolder, Int, Unit> {

    /**
     * position is ignored. Holders whose adapter is not a TemplateGroupAdapter are skipped.
     */
    override fun invoke(holder: RecyclerHolder, position: Int) {
        (holder.recyclerView?.adapter as? TemplateGroupAdapter)?.refresh()
    }
}
