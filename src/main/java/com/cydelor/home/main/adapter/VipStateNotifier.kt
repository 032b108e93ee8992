/*
 * Function object that makes a page holder's inner list rebind all of its items, ignoring the
 * position argument.
 */
package com.cydelor.home.main.adapter

object VipStateNotifier: (AiPhotoHomeGroupPagerAdapter.GroupViewHolder, Int) -> Unit {
    override fun invoke(
        holder: AiPhotoHomeGroupPagerAdapter.GroupViewHolder,
        adapterPosition: Int
    ) {
        holder.recyclerView.adapter?.notifyDataSetChanged()
    }

}
