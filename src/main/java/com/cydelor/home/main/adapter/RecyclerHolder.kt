package com.cydelor.home.main.adapter

import androidx.recyclerview.widget.RecyclerView

open class RecyclerHolder protected constructor() : RecyclerView.ViewHolder(noItemView()) {
    var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
        private set
}

// Passes a null item view on to the base constructor.
@Suppress("UNCHECKED_CAST")
private fun <T> noItemView(): T = null as T
