/*
 * Defines a function object that calls onLeave on a page holder's inner adapter, casting it to the
 * video or image type according to the pager's useVideo flag. The position argument is ignored,
 * and an inner adapter of the other type gets no call.
 */
package com.cydelor.home.main.adapter

import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.adapter.VideoTemplateAdapter

private class OnLeaveHolderAction(private val pagerAdapter: AiPhotoHomeGroupPagerAdapter) :
    (AiPhotoHomeGroupPagerAdapter.GroupViewHolder, Int) ->
    Unit {
    override fun invoke(
        holder: AiPhotoHomeGroupPagerAdapter.GroupViewHolder,
        adapterPosition: Int
    ) {
        val recyclerView = holder.recyclerView
        val adapter = if (pagerAdapter.useVideo) {
            recyclerView.adapter as? VideoTemplateAdapter
        } else {
            recyclerView.adapter as? TemplateListAdapter
        }
        if (pagerAdapter.useVideo) {
            (adapter as? VideoTemplateAdapter)?.onLeave()
        } else {
            (adapter as? TemplateListAdapter)?.onLeave()
        }
    }

}
