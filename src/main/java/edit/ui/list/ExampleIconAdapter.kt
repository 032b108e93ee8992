/*
 * Shows a list of example images whose contents are replaced wholesale by setType. Each call to
 * setType empties the icon list, refills it from one of three fixed one-image lists chosen by the
 * ExampleType, and asks RecyclerView to redraw everything. onCreateViewHolder inflates one item
 * layout per row, and onBindViewHolder puts the drawable at that position into the row's
 * ImageView.
 */
package edit.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.LayoutIds
import com.cydelor.edit.ResourceIds
import com.cydelor.edit.adapter.ExampleType

class ExampleIconAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val SPACING = 8
    }

    private val soloIcons: List<Int>
    private val duoIcons: List<Int>
    private val singleIcons: List<Int>

    /**
     * Starts empty, so no rows appear until setType is called.
     */
    private val icons: ArrayList<Int> = ArrayList()

    init {
        soloIcons = listOf(EditResourceIds.exampleSolo)
        duoIcons = listOf(EditResourceIds.exampleDuo)
        singleIcons = listOf(EditResourceIds.exampleSingle)
    }

    fun setType(type: ExampleType) {
        icons.clear()
        // Any other ExampleType leaves the list empty, so the adapter then shows zero rows.
        when (type) {
            ExampleType.SOLO -> icons.addAll(soloIcons)
            ExampleType.DUO -> icons.addAll(duoIcons)
            ExampleType.SINGLE -> icons.addAll(singleIcons)
            else -> {}
        }
        notifyDataSetChanged()
    }

    class IconHolder(root: View) : RecyclerView.ViewHolder(root) {
        val imageView: ImageView = root.findViewById(ResourceIds.exampleImage)
    }

    override fun getItemCount() = icons.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IconHolder) {
            holder.imageView.setImageResource(icons[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.itemExampleIcon, parent, false)
        return IconHolder(view)
    }

}
