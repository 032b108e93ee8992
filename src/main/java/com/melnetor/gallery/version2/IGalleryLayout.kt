package com.melnetor.gallery.version2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.ITabInfo

/** The gallery's own view: a top bar, the album list and the grid of one album's media. */
interface IGalleryLayout {
    val layoutView: View
    val galleryTopBackBtn: View
    val galleryTopTitleTv: TextView
    val galleryTopFolderArrowBtn: ImageView
    val addMorePhoto: View
    val folderLayout: View
    val isFolderShowing: Boolean
    val tabInfo: ITabInfo

    /** Tiles shown before the media (the camera tile). */
    val headerItems: MutableList<Any>

    fun getLayoutTopTitle(): View
    fun showFolder(buckets: List<GalleryUtil.BucketInfo>?)
    fun showMedia(bucketInfo: GalleryUtil.BucketInfo)
    fun notifyDataSetChanged()
    fun changeToTab(tabMode: Int)
    fun enableItemForeground(enabled: Boolean)
    fun setSwipeEnabled(enabled: Boolean)
    fun setTabCallback(back: TabCallBack)
    fun onBackPressed(): Boolean
    fun onDetach()
}
