/*
 * Shows a saved result and sends it to share channels. setUpData picks the mode from the first
 * path: an .mp4 gets a looping ExoPlayer on the surface view, and anything else gets a horizontal
 * picture list with dots. initShareChannels builds the channel row, and a click on a channel runs
 * share with every path. The player is driven by setUpContent and by the lifecycle callbacks; it
 * is released only in onDestroy.
 */
package com.cydelor.edit.save.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.edit.binding.VideoPreviewBinding
import com.cydelor.edit.save.ChannelAlgo
import com.cydelor.edit.save.CombineShareActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import java.io.File

/**
 * The saved result on the share page: a video plays in a loop, pictures scroll in a list; below
 * it the share channels (the best ones for this region and the installed apps, then "more").
 */
class ShareVideoPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver, CombineShareActivity.ShareContent {

    private val binding = VideoPreviewBinding.inflate(LayoutInflater.from(context), this, true)
    private var paths: List<String> = emptyList()
    private var templateName: String? = null
    private var player: ExoPlayer? = null
    private var eventParams: Map<String, String>? = null

    /**
     * This is the vertical centre of the video card in this view's coordinates, e.g. top 100 and
     * height 400 give 300.
     */
    val centerPointY: Int
        get() = binding.cardView.top + binding.cardView.height / 2

    /**
     * Only an .mp4 ending, in any letter case, counts as video; every other path is handled as a
     * picture.
     */
    private fun isVideo(path: String) = path.endsWith(".mp4", true)

    fun setUpData(
        paths: List<String>,
        templateName: String?,
        from: String?,
        ratio: Float,
        showBadge: Boolean = true,
        index: Int = 0
    ) {
        this.paths = paths
        this.templateName = templateName
        binding.aspectFrame.setAspectRatio(ratio)
        binding.badgeImage.visibility = if (showBadge) View.VISIBLE else View.GONE
        // With an empty list, only the ratio and the badge are set; no player and no picture list
        // are made.
        val first = paths.firstOrNull() ?: return
        if (isVideo(first)) {
            player = ExoPlayer.Builder(context).build().apply {
                setVideoSurfaceView(binding.surfaceView)
                setMediaItem(MediaItem.fromUri(Uri.fromFile(File(first))))
                // The single file loops. prepare only loads it; playback waits for play() from
                // onResume or setUpContent.
                repeatMode = Player.REPEAT_MODE_ONE
                prepare()
            }
            binding.thumbnailList.visibility = View.GONE
        } else {
            binding.cardView.visibility = View.GONE
            binding.thumbnailList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding.thumbnailList.adapter = ImageListAdapter(paths.map { PreviewItem(it, ratio) })
            // The start index is kept inside the list, e.g. index 5 with 3 pictures opens at
            // picture 2. The list is non-empty here, so the range is valid.
            binding.thumbnailList.scrollToPosition(index.coerceIn(0, paths.size - 1))
            binding.indicatorView.count = paths.size
        }
    }

    fun setToolsEventParams(eventParams: Map<String, String>?) {
        this.eventParams = eventParams
    }

    fun initShareChannels() {
        // The channels are registered before each fetch. The row holds ChannelAlgo's answer for
        // this content kind, with the "more" item always last.
        ChannelAlgo.registerChannels(ChannelItem.all())
        val video = paths.firstOrNull()?.let { isVideo(it) } == true
        val channels = ChannelAlgo.fetchShareChannel(context, false, video) + ChannelItem.more
        binding.listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.listView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = channels.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val pad = (12 * resources.displayMetrics.density).toInt()
                return object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(pad, pad, pad, pad) }) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val channel = channels[position]
                (holder.itemView as TextView).text = channel.label
                holder.itemView.setOnClickListener { share(channel) }
            }
        }
    }

    private fun share(channel: ChannelItem) {
        // Each path becomes a content URI under this app's FileProvider authority. One file is
        // sent as ACTION_SEND, several as ACTION_SEND_MULTIPLE.
        val files = paths.map { FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(it)) }
        if (files.isEmpty()) return
        val send = if (files.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, files[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files))
        }
        // The MIME type follows the first path only, so a mixed list takes its first entry's type.
        send.type = if (isVideo(paths[0])) "video/mp4" else "image/*"
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The channel's app is targeted directly only when it has a launch intent. With no package
        // name ("more") or no such app, the system chooser opens instead.
        val installed = channel.packageName?.let { context.packageManager.getLaunchIntentForPackage(it) != null } == true
        val intent = if (installed) send.setPackage(channel.packageName) else Intent.createChooser(send, null)
        // The event uses the params from setToolsEventParams, or else the template name (empty
        // when null), and always adds the channel name.
        AnalyticsTracker.trackEventWithParams(
            "share_click", (eventParams ?: mapOf("templates" to (templateName ?: ""))) + ("channel" to channel.name)
        )
        context.startActivity(intent)
    }

    fun setUpContent(isPlaying: Boolean, isForce: Boolean) {
        val p = player ?: return
        // true always plays. false pauses only when forced or when the player is playing. Without
        // a player (pictures mode), nothing happens.
        if (isPlaying) p.play() else if (isForce || p.isPlaying) p.pause()
    }

    fun hideBadge() {
        binding.badgeImage.visibility = View.GONE
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        player?.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        player?.play()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Nulling after release turns later lifecycle calls and setUpContent into no-ops.
        player?.release()
        player = null
    }
}
