package com.melnetor.gallery

import android.content.Context
import com.cydelor.base.album.PhotoInfo
import com.cydelor.common.utils.ThreadUtils
import java.io.File

/**
 * Holds the device media read from MediaStore, grouped by album, and tells its clients each time
 * the data is (re)read.
 */
class GalleryDataServer private constructor(context: Context) {

    /** Told each time the media have been read. */
    interface MediaUpdateListener {
        fun onMediaDataAttached(galleryDataServer: GalleryDataServer)
    }

    /** The context MediaStore is read through; the latest [getInstance] caller's application. */
    private var appContext: Context = context.applicationContext
    private val clients = mutableListOf<MediaUpdateListener>()
    private var mediaMode = 1

    /** The albums, each with its photos. */
    var dataBuckets: List<GalleryUtil.BucketInfo> = emptyList()
        private set

    /** All media in one list (the "recent" album). */
    var customBucket: GalleryUtil.BucketInfo = GalleryUtil.BucketInfo()
        private set

    fun setMediaMode(mode: Int) {
        mediaMode = mode
    }

    fun addClientListener(listener: MediaUpdateListener) {
        if (!clients.contains(listener)) clients.add(listener)
    }

    fun removeClient(listener: MediaUpdateListener) {
        clients.remove(listener)
    }

    fun removeAllClients() {
        clients.clear()
    }

    /** The album with [bucketId], or the recent album when there is none. */
    fun getBucket(bucketId: String?): GalleryUtil.BucketInfo =
        dataBuckets.firstOrNull { it.bucket_id == bucketId } ?: customBucket

    /** Reads the media again and tells every client. */
    fun refreshData() {
        val photos = GalleryUtil.queryPhotos(appContext, mediaMode)
        dataBuckets = GalleryUtil.groupByBucket(photos)
        customBucket = GalleryUtil.BucketInfo().apply {
            bucket_id = null
            bucket_display_name = "Recent"
            innerItem = photos.toMutableList()
        }
        ThreadUtils.postToMain {
            clients.toList().forEach { it.onMediaDataAttached(this) }
        }
    }

    /**
     * Checks photos [from] until [to] of [items] for a missing or empty file and drops those from
     * the list; [onProgress] runs when some were dropped, [onDone] when all are checked.
     */
    fun doDamageDetect(
        items: MutableList<PhotoInfo>,
        from: Int,
        to: Int,
        onProgress: () -> Unit,
        onDone: () -> Unit,
    ) {
        val damaged = items.subList(from.coerceAtLeast(0), to.coerceAtMost(items.size))
            .filter { info -> info._data.isNullOrEmpty() || !File(info._data!!).let { it.exists() && it.length() > 0 } }
        damaged.forEach { items.remove(it) }
        if (damaged.isNotEmpty()) onProgress()
        onDone()
    }

    fun finish() {
        clients.clear()
    }

    companion object {
        @Volatile
        private var instance: GalleryDataServer? = null

        @JvmStatic
        fun getInstance(context: Context): GalleryDataServer =
            instance ?: synchronized(this) {
                (instance ?: GalleryDataServer(context).also { instance = it })
                    .also { it.appContext = context.applicationContext }
            }
    }
}
