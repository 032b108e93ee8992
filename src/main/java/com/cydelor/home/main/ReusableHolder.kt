/*
 * Contract for a resettable object that supplies a RecyclerView scroll listener.
 */
package com.cydelor.home.main

import androidx.recyclerview.widget.RecyclerView

interface ReusableHolder {

    fun reset()

    val holder: RecyclerView.OnScrollListener
}
