package com.cydelor.home.main.adapter

import kotlin.jvm.functions.Function2

/**
 * Calls [TemplateGroupAdapter.resumeAnimations] on the adapter of the given
 * [RecyclerHolder] after a 500 ms delay.
 */
internal object HolderResumer : Function2<RecyclerHolder, Int, Unit> {

    override fun invoke(holder: RecyclerHolder, position: Int) {
        // The adapter is read again when the delay ends. A pause within the 500 ms does not cancel
        // this resume.
        holder.recyclerView?.postDelayed({
            (holder.recyclerView?.adapter as? TemplateGroupAdapter)
                ?.resumeAnimations()
        }, 500)
    }
}
