/*
 * Builds a leading Favorites page plus one RecyclerView page per music group, and keeps the
 * category pager on the same page. Favorites are stored in shared preferences as comma-joined ids.
 * They are recomputed from the other groups whenever a star is toggled. A row tap records the bean
 * as playing before making sure its file is on the device (download, then 7z unpack). Playback
 * starts only if that bean is still the one playing when the file is ready, so a later tap or
 * onPause cancels a pending preview. The Listener host does the actual playing, selection and
 * retry.
 */
package com.cydelor.edit.cloudmusic

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.base.manager.DownloadManager
import com.cydelor.base.other.MusicListHelper
import com.cydelor.common.utils.SevenZUtils
import com.cydelor.common.utils.SpUtils
import com.cydelor.edit.R
import download.FileWriteCallback
import java.io.File

/**
 * The cloud music lists: page 0 holds the favorites, then one page per group. Tapping a row
 * previews it (downloading its package first), tapping it again stops; the star adds or removes a
 * favorite; Use picks it. With no music at all the only page offers a retry.
 */
class MusicListViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Host callbacks; every call is null-safe, so none fire after release.
     */
    interface Listener {
        fun playMusic(music: String?)

        fun onRetry()

        fun onMusicSelected(bean: MusicCateBean?)

        fun onStopMusic()

        fun startTabAnimation()

        fun onPageSelected(position: Int)
    }

    private var listener: Listener? = null
    private var topPager: MusicCategoryViewPager? = null
    /**
     * Index 0 is the favorites list; index i is the content of page i.
     */
    private val groups = ArrayList<List<MusicCateBean?>>()
    /**
     * The RecyclerViews currently instantiated, kept so a favorite change can refresh every
     * visible page.
     */
    private val lists = ArrayList<RecyclerView>()
    /**
     * The bean whose preview was last requested; matched by id, not identity.
     */
    private var playing: MusicCateBean? = null

    private val pageListener = object : SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            topPager?.let { if (it.currentItem != position) it.currentItem = position }
            listener?.onPageSelected(position)
        }
    }

    fun setup(activity: Activity, topPager: MusicCategoryViewPager) {
        this.topPager = topPager
        addOnPageChangeListener(pageListener)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setData(data: Map<String, MutableList<MusicCateBean?>>) {
        groups.clear()
        lists.clear()
        if (data.isNotEmpty()) {
            // Favorites are taken from all groups together. Wrapping them in a new ArrayList lets
            // toggleFavorite mutate groups[0] in place.
            groups.add(ArrayList(favorites(data.values.flatten())))
            groups.addAll(data.values)
        }
        adapter = object : PagerAdapter() {
            // With no data there is still one page: the retry button.
            override fun getCount(): Int = if (groups.isEmpty()) 1 else groups.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page: View = if (groups.isEmpty()) {
                    Button(context).apply {
                        setText(R.string.cloud_music_retry)
                        setOnClickListener { listener?.onRetry() }
                    }
                } else {
                    RecyclerView(context).apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = MusicAdapter(groups[position])
                        // Registered so toggleFavorite's refresh reaches this page; destroyItem
                        // removes it.
                        lists.add(this)
                    }
                }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                lists.remove(obj)
                container.removeView(obj as View)
            }
        }
    }

    /**
     * An empty stored value splits to one empty string, which the filter drops, e.g. "a,,b" gives
     * {a, b}.
     */
    private fun favoriteIds(): MutableSet<String> =
        SpUtils.getString(context, KEY_FAVORITES, "").split(',').filter { it.isNotEmpty() }.toMutableSet()

    private fun favorites(all: List<MusicCateBean?>): List<MusicCateBean?> {
        val ids = favoriteIds()
        // Keeps the order of first appearance, and an id found in several groups appears once.
        return all.filter { it != null && it.id in ids }.distinctBy { it?.id }
    }

    private fun toggleFavorite(bean: MusicCateBean) {
        val ids = favoriteIds()
        // remove returns false when the id was absent, so the call adds it. The tab animation runs
        // only when a favorite is added.
        if (!ids.remove(bean.id)) {
            ids.add(bean.id)
            listener?.startTabAnimation()
        }
        SpUtils.putString(context, KEY_FAVORITES, ids.joinToString(","))
        if (groups.isNotEmpty()) {
            // drop(1) leaves out the old favorites page so it is not fed back into itself.
            val updated = favorites(groups.drop(1).flatten())
            @Suppress("UNCHECKED_CAST")
            (groups[0] as MutableList<MusicCateBean?>).run { clear(); addAll(updated) }
            // All pages are notified because every row shows its own star label.
            lists.forEach { it.adapter?.notifyDataSetChanged() }
        }
    }

    /** Runs [then] with the bean's local music file, downloading and unpacking its package first. */
    private fun withLocalFile(bean: MusicCateBean, then: () -> Unit) {
        val path = MusicListHelper.getMusicPath(bean)
        if (File(path).exists()) {
            then()
            return
        }
        // Without a package URL nothing happens, and then is never called.
        val url = bean.packageUrl ?: return
        // The archive sits next to the unpack folder, e.g. ".../abc" gives ".../abc.7z".
        val archive = bean.rootPath + ".7z"
        DownloadManager.download(url, archive, object : FileWriteCallback {
            override fun onStart() {}

            override fun onProgress(url: String?, progress: Int) {}

            override fun onFinish(url: String?) {
                val result = SevenZUtils.extract7z(archive, bean.rootPath, true)
                // The archive is deleted whether or not unpacking succeeded.
                File(archive).delete()
                // then runs only when unpacking reports success and the expected music file now
                // exists.
                if (result == SevenZUtils.RESULT_OK && File(path).exists()) then()
            }

            override fun onFailure(error: String?) {
                // A failed download stops the preview only if this bean is still the one playing.
                if (playing?.id == bean.id) {
                    playing = null
                    listener?.onStopMusic()
                }
            }
        })
    }

    private fun onItemClick(bean: MusicCateBean) {
        // A second tap on the playing row stops it.
        if (playing?.id == bean.id) {
            playing = null
            listener?.onStopMusic()
            return
        }
        // Set before the download so a tap on another row meanwhile replaces it, and the check
        // below drops the stale result.
        playing = bean
        withLocalFile(bean) {
            if (playing?.id != bean.id) return@withLocalFile
            // Records the path in the shared playback state before the host plays it.
            MusicPlaybackState.setCurrentMusic(MusicListHelper.getMusicPath(bean))
            listener?.playMusic(MusicListHelper.getMusicPath(bean))
        }
    }

    fun onPause() {
        // Clearing this makes any download still running skip playback when it finishes.
        playing = null
    }

    fun onResume() {}

    fun onStop() {}

    /**
     * Drops the listener and the pager link, so no more host callbacks or page syncing happen.
     */
    fun release() {
        removeOnPageChangeListener(pageListener)
        listener = null
        topPager = null
    }

    private inner class MusicAdapter(private val items: List<MusicCateBean?>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                addView(TextView(context).apply { setTextColor(Color.WHITE) }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(Button(context))
                addView(Button(context).apply { setText(R.string.cloud_music_use) })
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Null entries are bound to nothing.
            val bean = items[position] ?: return
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as TextView).text = bean.fileName
            (row.getChildAt(1) as Button).apply {
                // Reads the favorites from preferences on each bind, so the label reflects the
                // latest toggle.
                setText(if (bean.id in favoriteIds()) R.string.cloud_music_unfavorite else R.string.cloud_music_favorite)
                setOnClickListener { toggleFavorite(bean) }
            }
            // Use also waits for the file to be local; onMusicSelected fires only once it is
            // ready.
            row.getChildAt(2).setOnClickListener { withLocalFile(bean) { listener?.onMusicSelected(bean) } }
            row.setOnClickListener { onItemClick(bean) }
        }
    }

    private companion object {
        /**
         * Preferences key of the comma-joined favorite ids.
         */
        const val KEY_FAVORITES = "sp_key_cloud_music_favorites"
    }
}
