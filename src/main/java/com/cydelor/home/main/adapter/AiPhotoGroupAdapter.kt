/*
 * Reports zero items, so a RecyclerView using it shows nothing and never creates or binds a row;
 * the companion only reads two pixel spacings from dimension resources.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.home.DimenRes

class AiPhotoGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "AiPhotoGroupAdapter"
        /**
         * Computed once at class initialization, so AppContextHolder must already hold the app
         * context by then.
         */
        private val spacingA =
            AppContextHolder.getAppContext().resources.getDimensionPixelOffset(DimenRes.dp_10)
        private val spacingB =
            AppContextHolder.getAppContext().resources.getDimensionPixelOffset(DimenRes.dp_12)
    }

    override fun getItemCount(): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }
}
