/*
 * Binds a template row. bind passes the template to the thumbnail's startAnim, and recycle stops
 * the thumbnail's WebP animation, so callers should call recycle whenever a bound row is reused.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.stopWebpAnimation
import com.cydelor.home.R

class TemplateItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnailView)
    val nameView: TextView = itemView.findViewById(R.id.nameView)
    private val tagView: TextView = itemView.findViewById(R.id.tagView)

    fun bind(templateItem: TemplateItem) {
        thumbnailView.startAnim(templateItem)
    }

    /**
     * Call this when the holder is recycled, so an animation started by bind does not keep
     * running.
     */
    fun recycle() {
        thumbnailView.stopWebpAnimation()
    }
}
