/*
 * Lists BeatMusicItem entries as a name and an icon, with one selected row tracked by position.
 * Each bind picks the icon by comparing the item path with the paths of the local, library,
 * extracted and none items. The selected row gets the selected drawable set and text colour. Taps
 * on the icon go to the private onBindViewHolder overload, which logs analytics, moves the
 * selection for ordinary sources and forwards the item to the click listener.
 */
package edit.ui.list

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.edit.binding.MusicItemBinding
import com.cydelor.edit.ColorIds
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.music.bean.BeatMusicItem

class MusicListAdapter(private val mContext: Context, private val isMvEdit: Boolean) : RecyclerView.Adapter<MusicListAdapter.MusicViewHolder>() {
    /**
     * The list grows only through addItems, which appends items and never replaces them.
     */
    private val musicItems: MutableList<BeatMusicItem> = ArrayList<BeatMusicItem>()
    private var itemClickListener: ((BeatMusicItem) -> Unit)? = null
    private var selectedPosition = -1
    private var selectedHolder: MusicViewHolder? = null
    /**
     * A null list adds nothing but still triggers a full rebind.
     */
    fun addItems(list: MutableList<BeatMusicItem>?) {
        if (list != null) {
            this.musicItems.addAll(list)
        }
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val itemView = MusicItemBinding.inflate(LayoutInflater.from(this.mContext),parent, false)
        return MusicViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        val item = musicItems.get(position)
        // Only items whose path contains "music" (case-sensitive) get a name and a clickable icon.
        // Any other item gets a hidden icon, an empty name and no click handler, so a recycled row
        // keeps nothing from its previous item.
        if (!TextUtils.isEmpty(item.path) && item.path?.contains("music", false) == true) {
            if(holder.icon.visibility == View.GONE) {
                holder.icon.visibility = View.VISIBLE
            }
            holder.nameText.text = item.displayName()
            holder.icon.setOnClickListener { view ->
                onBindViewHolder(holder, item, position, view)
            }
        } else {
            holder.icon.visibility = View.GONE
            holder.nameText.text = ""
            holder.icon.setOnClickListener(null)
        }
        if (selectedPosition == position) {
            holder.nameText.setTextColor(mContext.resources.getColor(ColorIds.musicNameSelected))
            // A selected local item gets its icon, but unlike the other matches it does not become
            // selectedHolder and does not write the tag.
            if (BeatMusicItem.localItem().path == item.path) {
                holder.icon.setImageResource(EditResourceIds.musicLocalSelected)
            } else {
                if (BeatMusicItem.libraryItem.path == item.path) {
                    holder.icon.setImageResource(EditResourceIds.musicLibrarySelected)
                } else if (BeatMusicItem.extractedItem().path == item.path) {
                    holder.icon.setImageResource(EditResourceIds.musicExtractedSelected)
                } else if (BeatMusicItem.noneItem().path == item.path) {
                    holder.icon.setImageResource(EditResourceIds.musicNoneSelected)
                }
                selectedHolder = holder
                holder.itemView.tag = selectedPosition
            }
        } else {
            holder.nameText.setTextColor(mContext.resources.getColor(ColorIds.musicNameNormal))
            if (BeatMusicItem.localItem().path == item.path) {
                holder.icon.setImageResource(EditResourceIds.musicLocal)
            } else if (BeatMusicItem.libraryItem.path == item.path) {
                holder.icon.setImageResource(EditResourceIds.musicLibrary)
            } else if (BeatMusicItem.extractedItem().path == item.path) {
                holder.icon.setImageResource(EditResourceIds.musicExtracted)
            } else if (BeatMusicItem.noneItem().path == item.path) {
                holder.icon.setImageResource(EditResourceIds.musicNone)
            }
            // Only a row that already carries a tag has it rewritten to this position.
            if ((holder.itemView.tag as Int?) != null) {
                holder.itemView.tag = position
            }
        }
    }

    override fun getItemCount(): Int {
        return musicItems.size
    }

    /**
     * Ids are just positions, so they identify slots rather than items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun clearSelectedHolder() {
        if (selectedHolder == null) {
            return
        }
        selectedHolder = null
    }

    fun setItemClickListener(listener: (BeatMusicItem) -> Unit) {
        this.itemClickListener = listener
    }

    /**
     * Both rows are notified without checking for a change. For example, moving from 1 to 3
     * rebinds 1 and 3, and setting the same position calls notifyItemChanged twice for it.
     */
    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(position)
    }

    /**
     * This overload has the same name as the override but a different parameter list. It runs on
     * an icon tap, with the item and the position captured at bind time.
     */
    private fun onBindViewHolder(holder: MusicViewHolder, itemData: BeatMusicItem, position: Int, view: View) {
        if (!isMvEdit) {
            AnalyticsTracker.trackEventWithParam("ANIedit_musicItem_click", "music_item", itemData.source ?: "")
        }

        // If no listener is set, the selection does not move, though both analytics blocks still
        // run.
        itemClickListener?.let { listener ->
            // Local, Library and Extracted entries leave the selection unchanged
            val isExternalSource = (itemData.source == "Local" || itemData.source == "Library" || itemData.source == "Extracted")
            val selectPos = selectedPosition
            // A repeated tap on the selected row of an ordinary source returns from the whole
            // method, because let is inline. In that case neither the listener nor the per-source
            // events below run. Local, Library and Extracted taps always reach the listener.
            if (selectPos == position && !isExternalSource) {
                return
            }
            if (!isExternalSource) {
                selectedPosition = position
                selectedHolder = holder
                holder.itemView.tag = position
                notifyItemChanged(selectPos)
                notifyItemChanged(selectedPosition)
            }
            listener.invoke(itemData)
        }

        // These events fire whether or not isMvEdit is set. Sources other than the five named here
        // log nothing in this block.
        if (itemData.source == "Local") {
            AnalyticsTracker.trackEvent("mvEdit_music_local_click")
            AnalyticsTracker.trackEventWithParam("template_music_edit_click", "cause", "local")
        } else if (itemData.source == "Extracted") {
            AnalyticsTracker.trackEvent("mvEdit_music_extract_click")
            AnalyticsTracker.trackEventWithParam("template_music_edit_click", "cause", "extract")
        } else if (itemData.source == "Library") {
            AnalyticsTracker.trackEvent("mvEdit_music_library_click")
            AnalyticsTracker.trackEventWithParam("template_music_edit_click", "cause", "library")
        } else if (itemData.source == "None") {
            AnalyticsTracker.trackEvent("mvEdit_music_none_click")
            AnalyticsTracker.trackEventWithParam("template_music_edit_click", "cause", "none")
        } else if (itemData.source == "Default") {
            AnalyticsTracker.trackEvent("mvEdit_music_default_click")
            AnalyticsTracker.trackEventWithParam("template_music_edit_click", "cause", "default")
        }
    }

    /**
     * Exposes the icon and name views of a MusicItemBinding row.
     */
    class MusicViewHolder(itemView: MusicItemBinding) : RecyclerView.ViewHolder(itemView.getRoot()) {
        val icon: ImageView
        val nameText: TextView

        init {
            this.icon = itemView.musicNormalIcon
            this.nameText = itemView.musicNameTxt
        }
    }
}
