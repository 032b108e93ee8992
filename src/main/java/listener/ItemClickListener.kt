package listener

/** A tap on the item at [position] of a list or pager. */
fun interface ItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
