package com.lanbetec.facefusion

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.cydelor.base.bean.TemplateItem
import gallery.R
import player.VideoPlayer

/**
 * The result page's state: the result file, its template and where it came from, the report
 * reasons, and the video player with its playing state across pauses.
 */
class PreviewFusionViewModel(application: Application) : AndroidViewModel(application) {
    private var resourcePath: String? = null
    private var templateItem: TemplateItem? = null
    private var faceFusionFrom: String? = null
    private var previewFrom: String? = null
    private var dislikeReasons: String = ""
    private var reportReasons: String = ""
    private var player: VideoPlayer? = null
    private var playingBeforePause = true
    private var playPosition = 0L

    fun setResourcePath(path: String?) { resourcePath = path }
    fun resourcePath(): String? = resourcePath
    fun setTemplateItem(item: TemplateItem?) { templateItem = item }
    fun templateItem(): TemplateItem? = templateItem
    fun setFaceFusionFrom(from: String?) { faceFusionFrom = from }
    fun faceFusionFrom(): String? = faceFusionFrom
    fun setPreviewFrom(from: String?) { previewFrom = from }
    fun previewFrom(): String? = previewFrom
    fun setDislikeReasons(reasons: String) { dislikeReasons = reasons }
    fun dislikeReasons(): String = dislikeReasons
    fun setReportReasons(reasons: String) { reportReasons = reasons }
    fun reportReasons(): String = reportReasons

    fun exitTitle(): String = getApplication<Application>().getString(R.string.preview_fusion_exit_title)
    fun exitContent(): String = getApplication<Application>().getString(R.string.preview_fusion_exit_content)

    /** Takes [value] as the page's player and prepares the result video in it. */
    fun setPlayer(value: VideoPlayer?) {
        player = value
        resourcePath?.let { value?.setDataSource(it) }
    }

    fun player(): VideoPlayer? = player
    fun isPlaying(): Boolean = player?.isPlaying() == true
    fun isPrepared(): Boolean = player?.isPrepared() == true
    fun setPlayingBeforePause(playing: Boolean) { playingBeforePause = playing }
    fun playingBeforePause(): Boolean = playingBeforePause
    fun setPlayPosition(position: Long) { playPosition = position }
    fun playPosition(): Long = playPosition

    /** The page releases the player when it is destroyed; only the reference is dropped here. */
    override fun onCleared() {
        player = null
    }
}
