package com.melnetor.gallery.callback

import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.EnsureDataValidEvent
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.messageevent.TabInfoEvent
import com.melnetor.gallery.messageevent.ToCameraEvent

/** What the gallery views report to the screen that shows them. */
interface Callback {
    fun onEnsureDataValidEvent(event: EnsureDataValidEvent)
    fun onFolderAttach(isFolder: Boolean)
    fun onPhotoEvent(event: PhotoEvent)
    fun onPhotoFolderClick(bucketInfo: GalleryUtil.BucketInfo)
    fun onPortraitFaceLoading(isStart: Boolean, isFinish: Boolean)
    fun onTabPageShowEvent(event: TabInfoEvent)
    fun onToCameraEvent(event: ToCameraEvent)
}
