/*
 * Shows audio items as rows built in code, each with a name, an m:ss duration and a Use button. At
 * most one row is checked, tracked by checkedPosition. Tapping a row toggles its check, re-binds
 * the previously and newly checked rows, and reports to the listener. Only the checked row shows
 * its button, whose tap calls onConfirm. setData replaces the items and clears the check.
 */
package audiolist

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.edit.R
import java.util.Locale

/**
 * The device music list: tapping a row checks it (and unchecks the one checked before) or unchecks
 * it again; the checked row's Use button confirms it.
 */
class AudioListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * checked is true when the tap checked the row and false when it unchecked it; audio is the
     * tapped row's item either way.
     */
    interface AudioItemListener {
        fun onAudioSelected(audio: IAudioInfo?, checked: Boolean)

        fun onConfirm()
    }

    private val items = ArrayList<IAudioInfo>()
    /**
     * NO_POSITION means no row is checked; any other value is the adapter index of the checked
     * row.
     */
    private var checkedPosition = RecyclerView.NO_POSITION
    private var listener: AudioItemListener? = null

    fun setItemListener(listener: AudioItemListener?) {
        this.listener = listener
    }

    fun setData(list: List<IAudioInfo>) {
        items.clear()
        items.addAll(list)
        // The old index would point at an unrelated item in the new list, so the check is cleared
        // along with the data.
        checkedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Children are read back by index in onBindViewHolder: 0 is the name (weight 1 takes the
        // spare width), 1 is the duration, 2 is the Use button. Changing this order breaks
        // binding.
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            addView(TextView(context), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(context))
            addView(Button(context).apply { setText(R.string.cloud_music_use) })
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val audio = items[position]
        val row = holder.itemView as LinearLayout
        val checked = position == checkedPosition
        row.isSelected = checked
        (row.getChildAt(0) as TextView).text = audio.name
        // Integer division drops the leftover milliseconds: 125900 ms gives 125 s, shown as 2:05.
        // Locale.US keeps the digits ASCII.
        val seconds = audio.duration / 1000
        (row.getChildAt(1) as TextView).text = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        row.getChildAt(2).visibility = if (checked) android.view.View.VISIBLE else android.view.View.GONE
        row.getChildAt(2).setOnClickListener { listener?.onConfirm() }
        // The position is read from the holder at tap time. Example: with 3 checked, tapping 3
        // sets NO_POSITION, refreshes row 3 and reports false. With 3 checked, tapping 5 refreshes
        // rows 3 and 5 and reports true.
        row.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            val old = checkedPosition
            checkedPosition = if (old == pos) RecyclerView.NO_POSITION else pos
            if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
            if (checkedPosition != RecyclerView.NO_POSITION) notifyItemChanged(checkedPosition)
            listener?.onAudioSelected(audio, checkedPosition == pos)
        }
    }
}
