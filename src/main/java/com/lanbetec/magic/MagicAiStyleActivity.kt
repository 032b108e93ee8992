/*
 * Styles is the only list the adapter reads; show() replaces it and redraws the whole grid.
 * onCreate asks the template source for the cached list of the gender. With the cached list, it
 * shows that list and still loads from the server; without one, it only loads. Each server
 * response is saved back as JSON and then shown, so the grid can refresh twice.
 */
package com.lanbetec.magic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.MagicAiResponse
import com.cydelor.base.bean.MagicAiTemplate
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.net.ServerRequestManager
import com.google.gson.Gson
import gallery.R

/**
 * Magic AI styles ("/gallery/magicstyle"): the style list of the gender handed in as
 * [Const.INTENT_MAGIC_STYLE_GENDER], the cached list first, then the server's (cached for next
 * time); each style shows its cover and name, and a tap opens its detail.
 */
class MagicAiStyleActivity : BaseEditActivity() {
    private var styles: List<MagicAiTemplate> = emptyList()
    private val list by lazy { RecyclerView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The grid has two columns.
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = StyleAdapter()
        setContentView(list)
        // The gender is 0 when the extra is absent.
        val gender = intent.getIntExtra(Const.INTENT_MAGIC_STYLE_GENDER, 0)
        TemplateSourceManager.getInstance().getCachedMagicAiStyleList(this, gender, { show(it); load(gender) }) { load(gender) }
    }

    private fun load(gender: Int) = ServerRequestManager.getInstance().loadMagicAiData(applicationContext, gender, null) {
        TemplateSourceManager.getInstance().saveMagicAiStyleCache(applicationContext, Gson().toJson(it), gender)
        show(it)
    }

    private fun show(response: MagicAiResponse) {
        // A response with null data empties the grid rather than keeping the old list.
        styles = response.data.orEmpty()
        list.adapter?.notifyDataSetChanged()
    }

    private inner class StyleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = styles.size

        /**
         * Each cell inflates the home tool item. The holder keeps no view references, so every
         * bind finds the views by id again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.home_item_tool, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val style = styles[position]
            holder.itemView.findViewById<TextView>(R.id.nameView).text = style.getDisplayName()
            Glide.with(holder.itemView).load(style.coverImg).into(holder.itemView.findViewById<ImageView>(R.id.thumbnailView))
            // Each tap sends that cell's style under ARG_FACEAIGC_PARAMS, the key the detail page
            // reads it from.
            holder.itemView.setOnClickListener {
                ArouterHelper.getInstance().build("/gallery/magicstyledetail").withParcelable(Const.ARG_FACEAIGC_PARAMS, style)
                    .navigation(this@MagicAiStyleActivity)
            }
        }
    }

    override fun getRoutePath(): String = "/gallery/magicstyle"
}
