/*
 * Base view holder, built only by subclasses, that can carry a nested RecyclerView reference.
 */
package com.cydelor.home.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RecyclerHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
}
