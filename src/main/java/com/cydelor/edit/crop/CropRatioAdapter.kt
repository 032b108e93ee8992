/*
 * Declares an abstract RecyclerView adapter whose companion requireContext ignores its argument
 * and throws NullPointerException on every call.
 */
package com.cydelor.edit.crop

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

abstract class CropRatioAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        fun requireContext(adapter: CropRatioAdapter?): Context {
            throw NullPointerException()
        }
    }
}
