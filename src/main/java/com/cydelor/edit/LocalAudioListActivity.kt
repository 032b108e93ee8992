/*
 * Lists the device's local audio, lets the user check one track to preview it, and returns the
 * pick to the caller as the "audioInfo" extra with RESULT_OK. onCreate gets the music component
 * and its player, builds the views, then registers a load callback and queries the list once media
 * permission is held. The first finished load fills the adapter at once; any later finish runs a
 * progress animation and then a fade-out, and replaces the list only when the count changed.
 * Pause, resume and destroy are forwarded to the player, and onDestroy unregisters the load
 * callback.
 */
package com.cydelor.edit

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.LinearLayoutManager
import audiolist.AudioListAdapter
import listener.AudioPickListener
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.MediaPermissionUtils
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.music.IAudioInfo
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicLoadCallback
import app.edit.binding.ProgressBinding

class LocalAudioListActivity : BaseEditActivity(), AudioListAdapter.AudioItemListener,
    AudioPickListener {

    override fun getRoute(): String = "/edit/combinelocalmusic"

    /**
     * The default fullscreen state here is the base hide state.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    private lateinit var binding: ProgressBinding
    private var adapter: AudioListAdapter? = null

    private var musicComponent: IMusicComponent? = null
    private var audioPlayer: IAudioPlayer? = null // 播放器
    private var confirming = false
    private var selectedAudio: IAudioInfo? = null
    /**
     * True until the first onLoadFinish; while true, progress updates keep caption and bar hidden
     * and results go straight into the adapter.
     */
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With no music component the player stays null, and every player call below is skipped
        // through safe calls.
        musicComponent = (ComponentFactory.getInstance().getMusicComponent())
        musicComponent?.let {
            audioPlayer = it.getAudioPlayer()
        }
        initViews()
        loadMusicList()
    }

    private fun initViews() {
        // The divider takes the notch-aware status bar height when no default is stored or the
        // measured height differs from it.
        if (Const.STATUS_HEIGHT_DEFAULT == null || getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT!!) {
            binding.dividerView.layoutParams.height = getStatusBarHeightNotch()
        }
        binding.progressView.setSecondProgressColor(resources.getColor(R.color.progress_second))

        val layoutManager = LinearLayoutManager(this)
        binding.listView.layoutManager = layoutManager
        adapter = AudioListAdapter(this)
        binding.listView.adapter = adapter
        // Row checks arrive in onAudioSelected.
        adapter!!.setItemListener(this)

        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            onConfirm()
        }

        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Does nothing while no track is selected; otherwise hands the selected IAudioInfo back and
     * closes.
     */
    override fun onConfirm() {
        selectedAudio?.let {
            val intent = Intent()
            intent.putExtra("audioInfo", it)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Checking a row makes it the selection and plays its path; unchecking clears the selection
     * and calls onDestroy on the player rather than pausing it, while the player reference is kept
     * for the next play.
     */
    override fun onAudioSelected(audio: IAudioInfo?, checked: Boolean) {
        if (checked) {
            selectedAudio = audio
            audioPlayer?.play(applicationContext, audio?.path)
        } else {
            selectedAudio = null
            audioPlayer?.onDestroy()
        }
    }

    override fun onDestroy() {
        // The player is released and nulled, and the load callback unset, before the base
        // teardown.
        audioPlayer?.onDestroy()
        audioPlayer = null
        musicComponent?.setMusicLoadCallback(null)
        super.onDestroy()
    }

    override fun onPause() {
        audioPlayer?.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read; an empty array runs no query and leaves the list
        // unloaded.
        if (requestCode == 10 && grantResults.isNotEmpty() && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            musicComponent?.queryMusicList(this)
        }
    }

    override fun onResume() {
        audioPlayer?.onResume()
        super.onResume()
    }

    private fun loadMusicList() {
        musicComponent?.setMusicLoadCallback(object : IMusicLoadCallback {
            override fun onLoadProgressChange(progress: Float) {
                // Each update hides the confirm button, so nothing can be picked mid-load. Once
                // the first load has finished, caption and bar show again at full alpha, undoing
                // an earlier fade-out.
                findViewById<View>(R.id.tv_confirm).visibility = View.GONE
                binding.captionText.apply {
                    visibility = if (firstLoad) View.GONE else View.VISIBLE
                    alpha = 1.0f
                    setText(R.string.local_music_loading)
                }
                binding.progressView.apply {
                    visibility = if (firstLoad) View.GONE else View.VISIBLE
                    // The bar is floored at 0.1, the start value of the finishing animation; for
                    // example, 0.03 shows as 0.1.
                    setProgress(progress.coerceAtLeast(0.1f))
                    alpha = 1.0f
                }
            }

            override fun onLoadFinish(result: List<IAudioInfo>) {
                val curCount = result.size
                // Change against the rows now shown: 12 results over 10 rows give 2. A shrink
                // gives a negative value, shown as 0 in the caption but still treated as a change
                // below.
                val newCount = curCount - adapter!!.itemCount
                // The first result fills the list with no animation, and the empty view shows only
                // when nothing was found.
                if (firstLoad) {
                    firstLoad = false
                    findViewById<View>(R.id.empty_view).visibility =
                        if (curCount == 0) View.VISIBLE else View.GONE
                    adapter!!.setData(result)
                    findViewById<View>(R.id.tv_confirm).visibility = View.VISIBLE
                    confirming = false
                } else {
                    // The caption is formatted now with the configuration locale and shown when
                    // the bar reaches the end.
                    val format = String.format(
                        resources.configuration.locale,
                        resources.getString(R.string.local_music_new_count),
                        newCount.coerceAtLeast(0)
                    )
                    // Runs the bar from 0.1 to 1 over 2000 ms; when it reaches 1, the caption, the
                    // empty view and, if the count changed, the list are updated.
                    val updateProgressAnim = ValueAnimator.ofFloat(0.1f, 1f).apply {
                        duration = 2000
                        interpolator = AccelerateDecelerateInterpolator()
                        addUpdateListener {
                            val progress = it.animatedValue as Float
                            binding.progressView.setProgress(progress)
                            if (progress >= 1f) {
                                binding.captionText.setText(format)
                                findViewById<View>(R.id.empty_view).visibility =
                                    if (curCount == 0) View.VISIBLE else View.GONE
                                if (newCount != 0) {
                                    // Replacing the rows also clears the selection and stops the
                                    // player, so no preview refers to the old list.
                                    adapter?.setData(result)
                                    selectedAudio = null
                                    audioPlayer?.onDestroy()
                                }
                            }
                        }
                    }

                    // Then fades caption and bar from alpha 1 to 0 over 1500 ms; at 0 both are
                    // hidden and the confirm button returns.
                    val fadeOutAnim = ValueAnimator.ofFloat(1f, 0f).apply {
                        duration = 1500
                        addUpdateListener {
                            val alpha = it.animatedValue as Float
                            binding.captionText.alpha = alpha
                            binding.progressView.alpha = alpha
                            if (alpha <= 0f) {
                                binding.captionText.visibility = View.GONE
                                binding.progressView.visibility = View.GONE
                                findViewById<View>(R.id.tv_confirm).visibility = View.VISIBLE
                                confirming = false
                            }
                        }
                    }
                    val animatorSet = AnimatorSet()
                    // The fade starts only after the progress run ends, so confirm stays hidden
                    // for about 3.5 s.
                    animatorSet.playSequentially(updateProgressAnim, fadeOutAnim)
                    animatorSet.start()
                }
            }

        })
        // Without permission, checkPermission asks for it (request code 10) and
        // onRequestPermissionsResult queries once it is granted.
        if (MediaPermissionUtils.checkPermission(this)) {
            musicComponent?.queryMusicList(this)
        }
    }
}
