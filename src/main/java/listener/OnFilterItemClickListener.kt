package listener

/** The filter list's click callback, under the name the filter screen imports. */
typealias OnFilterItemClickListener = com.cydelor.edit.filter.FilterRecyclerAdapter.OnFilterItemClickListener
