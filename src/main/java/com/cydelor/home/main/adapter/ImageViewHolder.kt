/*
 * Base list view holder whose subclasses hand out their one image view to shared code.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

abstract class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun getImageView(): ImageView
}
