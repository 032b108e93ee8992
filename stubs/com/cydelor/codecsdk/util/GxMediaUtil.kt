// Stands in for the codec SDK's media probe (com.cydelor.codecsdk, not rebuilt): reads a file's
// duration and size with the platform's MediaMetadataRetriever.
package com.cydelor.codecsdk.util

import android.media.MediaMetadataRetriever
import android.util.Log

object GxMediaUtil {
    class MediaInfo(val duration: Long, val width: Int, val height: Int)

    @JvmStatic
    fun getMediaInfo(path: String?): MediaInfo {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            fun read(key: Int): Long = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            MediaInfo(
                read(MediaMetadataRetriever.METADATA_KEY_DURATION),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            )
        } catch (e: Exception) {
            Log.w("GxMediaUtil", "getMediaInfo $path: ${e.message}")
            MediaInfo(0L, 0, 0)
        } finally {
            retriever.release()
        }
    }
}
