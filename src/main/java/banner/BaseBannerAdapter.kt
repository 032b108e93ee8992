package banner

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener

/**
 * The adapter of a pager banner: holds the items, creates and binds pages through [createHolder]
 * and [bindView], keeps the holder of each bound position, and reports a tap on a page to the
 * banner's item click listener.
 */
abstract class BaseBannerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<T>? = null
        private set

    private val holders = LinkedHashMap<Int, VH?>()

    internal var itemClickListener: ItemClickListener<T>? = null

    /** The number of items (one page each). */
    val realCount: Int
        get() = items?.size ?: 0

    fun setItems(list: List<T>?) {
        items = list?.toList()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = items?.getOrNull(position)

    /** The holder last bound at each position. */
    fun getHolders(): Map<Int, VH?> = holders

    abstract fun createHolder(parent: ViewGroup?, viewType: Int): VH

    abstract fun bindView(viewHolder: VH?, realData: T?, position: Int, viewType: Int)

    override fun getItemCount(): Int = realCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = createHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holders.entries.removeAll { it.value === holder }
        holders[position] = holder
        val item = getItem(position)
        holder.itemView.setOnClickListener {
            if (item != null) itemClickListener?.onItemClick(item, position)
        }
        bindView(holder, item, position, getItemViewType(position))
    }
}
