/*
 * Edits a template built from the gallery paths passed in the intent; a horizontal strip shows one
 * thumbnail per photo, and tapping one makes it the chosen photo. Each tool button opens a routed
 * screen for a result under its own request code, passing the chosen index, the photo list or the
 * picked song. onActivityResult folds each result back into the shared fields and redraws the
 * strip. Export hands the first photo to CombineExportHelper before routing to the save page,
 * because that helper finishes with an empty path when nothing was set up.
 */
package com.cydelor.edit

import ads.AdManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getCalcVideoRatio
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter
import listener.AudioPickListener
import java.io.File

/**
 * The template editor: the template's photos (tap one to choose it), music from the cloud or the
 * device and its start, a filter per photo, adjusting or cutting out the chosen photo, and export,
 * which goes on to the save page.
 */
class CombineEditActivity : BaseEditActivity(), AudioPickListener {
    /**
     * Holds one element per gallery path, in intent order; a filter result replaces the whole
     * list.
     */
    private val elements = ArrayList<StaticElement>()
    /**
     * Points at the chosen photo, which the filter, adjust and cutout screens all work on; it
     * starts at the first photo.
     */
    private var selectedIndex = 0
    private var audio: IAudioInfo? = null
    /**
     * Holds the song's start position; it goes out as clip_start, comes back from the clip screen,
     * and is reset to 0 whenever a new song is picked.
     */
    private var musicStart = 0L
    /**
     * Round-trips through key_valide0 to the filter screen, and keeps its value when a result
     * lacks that extra.
     */
    private var filterApplyAll = true
    private var templateItem: TemplateItem? = null
    private lateinit var photoList: RecyclerView

    override fun getRoute(): String = "/edit/combineedit"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_combine_edit)
        templateItem = intent.getParcelableExtra("key_mv_entry_info")
        // A missing list leaves elements empty, so openPhoto and export then do nothing.
        intent.getCharSequenceArrayListExtra("gallerylist")?.forEach { elements.add(StaticElement(it.toString())) }
        photoList = findViewById(R.id.edit_photo_list)
        photoList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        photoList.adapter = PhotoAdapter()
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.edit_cloud_music).setOnClickListener { open("/edit/combinecloudmusic", REQ_MUSIC) }
        // The cloud music list unlocks a song by the rewarded ad of scene "48".
        if (!VipManager.checkVip(false)) AdManager.loadAd("48", null)
        findViewById<View>(R.id.edit_local_music).setOnClickListener { open("/edit/combinelocalmusic", REQ_MUSIC) }
        findViewById<View>(R.id.edit_clip).setOnClickListener {
            // Until a song has been picked, the clip button does nothing.
            val music = audio ?: return@setOnClickListener
            ActivityRouter.navigateForResult(
                ArouterHelper.getRouter().build("/edit/combineclip")
                    .withString("music_path", music.path).withLong("music_duration", music.duration)
                    .withLong("clip_start", musicStart),
                this, REQ_CLIP
            )
        }
        findViewById<View>(R.id.edit_filter).setOnClickListener {
            ActivityRouter.navigateForResult(
                ArouterHelper.getRouter().build("/edit/videofilter")
                    .withParcelableArrayList("elementList", elements).withInt("key_index", selectedIndex)
                    .withBoolean("key_valide0", filterApplyAll),
                this, REQ_FILTER
            )
        }
        findViewById<View>(R.id.edit_adjust).setOnClickListener { openPhoto("/edit/combineadjust", REQ_ADJUST) }
        findViewById<View>(R.id.edit_cutout).setOnClickListener { openPhoto("/edit/combinecutout", REQ_CUTOUT) }
        findViewById<View>(R.id.edit_export).setOnClickListener { export() }
    }

    private fun open(path: String, requestCode: Int) {
        ActivityRouter.navigateForResult(ArouterHelper.getRouter().build(path), this, requestCode)
    }

    private fun openPhoto(path: String, requestCode: Int) {
        // An out-of-range index, for example with an empty photo list, opens nothing.
        val element = elements.getOrNull(selectedIndex) ?: return
        ActivityRouter.navigateForResult(
            ArouterHelper.getRouter().build(path)
                .withString("photo_path", element.localImageTargetPath).withInt("key_index", selectedIndex),
            this, requestCode
        )
    }

    private fun export() {
        // Both the export setup and the route use the first photo, not the chosen one; with no
        // photos nothing happens.
        val first = elements.firstOrNull()?.localImageTargetPath ?: return
        // The resolution is null, so the export helper falls back to 720x1280.
        CombineExportHelper.setup(this, templateItem, first, null)
        val item = templateItem
        ActivityRouter.navigateWithOptions(
            ArouterHelper.getRouter().build("/edit/combinesaveres")
                .withString("key_mv_from", "edit_page")
                .withFloat("template_ratio", item?.getCalcVideoRatio() ?: 1f)
                .withString("template_id", item?.resId?.toString())
                .withString("template_group", item?.groupName)
                .withInt("template_category", item?.category ?: 0)
                .withParcelable("key_mv_entry_info", item),
            this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results change nothing and skip the redraw.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            REQ_MUSIC -> {
                // An extra that is not an IAudioInfo leaves audio null and clears the shown name.
                audio = data.getSerializableExtra("audioInfo") as? IAudioInfo
                // Resetting here keeps an old clip start from being applied to a different song.
                musicStart = 0L
                findViewById<TextView>(R.id.edit_music_name).text = audio?.name
            }
            REQ_CLIP -> musicStart = data.getLongExtra("clip_start", 0L)
            REQ_FILTER -> data.getParcelableArrayListExtra<StaticElement>("elementList")?.let {
                elements.clear()
                elements.addAll(it)
                filterApplyAll = data.getBooleanExtra("key_valide0", filterApplyAll)
            }
            REQ_ADJUST, REQ_CUTOUT -> {
                // With no path the method returns before the redraw; the index falls back to the
                // chosen one, and an index out of range is ignored.
                val path = data.getStringExtra("photo_path") ?: return
                elements.getOrNull(data.getIntExtra("key_index", selectedIndex))?.localImageTargetPath = path
            }
        }
        // Redraws every thumbnail for any handled result, since a filter result can replace all of
        // them.
        photoList.adapter?.notifyDataSetChanged()
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = elements.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each thumbnail takes a third of the screen width, so about three show at once.
            val size = parent.resources.displayMetrics.widthPixels / 3
            val image = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(size, RecyclerView.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            // The chosen photo is drawn fully opaque and marked selected; the others are drawn at
            // 0.6 alpha.
            image.isSelected = position == selectedIndex
            image.alpha = if (position == selectedIndex) 1f else 0.6f
            elements[position].localImageTargetPath?.let { Glide.with(image).load(File(it)).into(image) }
            image.setOnClickListener {
                // The position is read at click time from the holder, not taken from the bind, so
                // it stays right after items move; the full redraw then updates every item's
                // highlight.
                selectedIndex = holder.bindingAdapterPosition
                notifyDataSetChanged()
            }
        }
    }

    /**
     * These codes tell onActivityResult which screen a result came from; adjust and cutout share
     * one branch.
     */
    private companion object {
        const val REQ_MUSIC = 301
        const val REQ_CLIP = 302
        const val REQ_FILTER = 303
        const val REQ_ADJUST = 304
        const val REQ_CUTOUT = 305
    }
}
