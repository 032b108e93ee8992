/*
 * Binds a media row layout by looking up its title, image, description and badge views once at
 * construction, and exposes the image through the base class accessor.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.home.R

class MediaViewHolder(itemView: View) : ImageViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.titleView)
    private val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val descriptionView: TextView = itemView.findViewById(R.id.descriptionView)
    val badgeView: ImageView = itemView.findViewById(R.id.badgeView)

    override fun getImageView() = imageView
}
