/*
 * Holds a list row that carries no looked-up views or data.
 */
package com.cydelor.home.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
