/*
 * Screen that lists cloud music by group, previews tracks and returns the chosen track to the
 * caller as a result. The list comes from a cached JSON copy of the resource list, or from the
 * server when that cache yields nothing; either way it lands in musicList. From musicList, a
 * category row and grouped pages are built for the two linked view pagers. Previews go through one
 * reused MusicPlayer, guarded by isPreparing and the shared MusicPlaybackState running flag.
 * Non-VIP users must unlock a track through a rewarded ad or the subscription page before
 * selectMusicAndFinish sets the result and closes the screen.
 */
package com.cydelor.edit.cloudmusic

import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import ads.AdListener
import ads.AdManager
import listener.AudioPickListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.cydelor.base.AppSettings
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.base.bean.ResourceRepo
import com.cydelor.base.manager.VipManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.MusicListHelper
import com.cydelor.base.util.ActivityRouter
import com.cydelor.bzmedia.utils.BZAssetsFileManager
import com.cydelor.codecsdk.util.GxMediaUtil
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.SpUtils
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.edit.R
import com.cydelor.base.view.LoadingDialog
import com.cydelor.edit.dialog.UnlockConfirmDialog
import com.cydelor.edit.music.bean.BeatAudioInfo
import databinding.CloudMusicListBinding
import player.MusicPlayer
import player.MusicPlayerListener
import com.cydelor.common.utils.ToastUtils as ToastUtil
import json.JsonUtil as GsonUtil
import java.io.File
import kotlin.math.abs

/**
 * The activity is its own click listener, pager listener, unlock dialog listener and audio
 * listener, so all callbacks from the two pagers and the unlock dialog land on the methods below.
 */
class CloudMusicListActivity : BaseEditActivity(), View.OnClickListener, MusicListViewPager.Listener,
    UnlockConfirmDialog.UnlockListener, AudioPickListener {
    private lateinit var binding: CloudMusicListBinding
    /**
     * Holds the server list plus defaults parsed from the saved JSON; it is filled only in
     * loadCachedResources and is handed to MusicListHelper.saveMusicCache after a server load.
     */
    private val cachedBeans: MutableList<MusicCateBean?> = ArrayList()
    /**
     * The list every view is built from: groupMusicByGroup and buildCategoryList both read it, and
     * it is replaced wholesale by cache or server loads.
     */
    private val musicList: MutableList<MusicCateBean?> = ArrayList()
    /**
     * Remembered between the unlock prompt and its outcome, so the ad close callback and
     * onActivityResult know which track to return.
     */
    private var selectedBean: MusicCateBean? = null
    private var downX = 0f
    private var downY = 0f
    /**
     * The down position and time are kept so that the UP event can decide whether the gesture was
     * a tap.
     */
    private var downTime: Long = 0
    private var loadingDialog: LoadingDialog? = null
    private var musicPlayer: MusicPlayer? = null
    private var scaleAnimation: ScaleAnimation? = null
    /**
     * True from the start of a preview until the player reports prepared or an error; while set,
     * new preview requests are dropped.
     */
    private var isPreparing = false

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { v, event ->
        binding!!.topViewpager.dispatchTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.downTime
            }

            // A tap means under 30 px of travel on each axis and under 300 ms. For example, if
            // 74dp came to 222 px on a 1080 px wide screen, a tap at x=900 is past 858 and turns
            // to the next page.
            MotionEvent.ACTION_UP -> if (abs(event.x - downX) < 30 &&
                abs(event.y - downY) < 30 &&
                event.eventTime - downTime < 300
            ) {
                // Taps in the middle band between the two 74dp edge zones do nothing here.
                if (downX < ThreadUtils.dpToPx(
                        applicationContext,
                        74f
                    )
                ) {
                    binding!!.topViewpager.prevPage()
                } else if (downX > ThreadUtils.getScreenWidth(this@CloudMusicListActivity) - ThreadUtils.dpToPx(
                        applicationContext,
                        74f
                    )
                ) {
                    binding!!.topViewpager.nextPage()
                }
            }
        }
        true
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CloudMusicListBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        initViews()
        // 加载缓存的资源清单
        ThreadUtils.postToSub(Runnable { loadCachedResources() })
    }

    private fun initViews() {
        binding!!.touchView.setOnTouchListener(touchListener)
        // The two pagers are linked both ways so that paging one can follow the other.
        binding!!.topViewpager.bindMusicPager(binding!!.musicViewpager)
        binding!!.musicViewpager.setup(this, binding!!.topViewpager)
        binding!!.musicViewpager.setListener(this)
        binding!!.unlockDialog.setListener(this)
        val dialog = LoadingDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        loadingDialog = dialog
        // The favorites tab starts selected, which matches page 0 in onPageSelected.
        binding!!.tabFavorites.isSelected = true
        binding!!.tabFavorites.setOnClickListener(this)
        binding!!.tabCollection.isSelected = false
        binding!!.tabCollection.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        // The tab grows from nothing to 1.3 times its size around a point 26dp by 12dp from its
        // top left. Because fillAfter is false, it snaps back to normal size after 300 ms.
        val animation = ScaleAnimation(
            0f, 1.3f, 0f, 1.3f,
            ThreadUtils.dpToPx(applicationContext, 26f).toFloat(),
            ThreadUtils.dpToPx(applicationContext, 12f).toFloat()
        )
        animation.duration = 300L
        animation.fillAfter = false
        scaleAnimation = animation
    }

    /**
     * Groups beans by defaultGroupName in the order each group first appears. For example, A(g1),
     * B(g2), C(g1) gives {g1:[A,C], g2:[B]}. Null beans and beans with an empty group name are
     * left out. The value built is a LinkedHashMap, so that order survives being returned as
     * HashMap.
     */
    private fun groupMusicByGroup(): HashMap<String, MutableList<MusicCateBean?>> {
        // 1. 使用 LinkedHashMap 保持插入顺序
        val groupedMusic = LinkedHashMap<String, MutableList<MusicCateBean?>>()

        // 2. 遍历 MusicCateBean 列表
        for (bean in musicList) {
            // 跳过空 bean 以及 defaultGroupName 为 null 或空字符串的 bean
            if (bean != null && !TextUtils.isEmpty(bean.defaultGroupName)) {
                val groupName = bean.defaultGroupName!!

                // 3. 检查 Map 中是否已存在该分组名称
                if (!groupedMusic.containsKey(groupName)) {
                    // 如果不存在，创建新的 ArrayList 并加入到 Map 中
                    val beanList: MutableList<MusicCateBean?> = ArrayList()
                    beanList.add(bean)
                    groupedMusic[groupName] = beanList
                } else {
                    // 如果已存在，直接获取该列表并添加当前 bean
                    groupedMusic[groupName]!!.add(bean)
                }
            }
        }

        // 4. 直接返回 LinkedHashMap，保持分组顺序
        return groupedMusic
    }

    /**
     * 从服务端加载资源清单
     */
    private fun fetchResourcesFromServer() {
        // The language and the type code 3 are passed to the server so that it returns the
        // matching resource list.
        val lang = AppSettings.getInstance().getLanguage2()
        ServerRequestManager.getInstance2().loadResourceList(
            applicationContext, 3, lang,
            { throwable: Throwable ->
                hideLoading()
                ToastUtil.show(applicationContext, R.string.load_failed)
                val msg = throwable.message
                Log.e("YunMusicListActivity", "enqueue music Templates failure: $msg")
            },
            { svrMusicList: List<MusicCateBean>?, resource: ResourceRepo.Body? ->
                if (!svrMusicList.isNullOrEmpty()) {
                    ThreadUtils.postToSub(Runnable {
                        Log.d(
                            "YunMusicListActivity",
                            "enqueue music Templates success: " + svrMusicList.size
                        )
                        // The merged list has server items first and then the defaults that
                        // MusicListHelper derives from them.
                        val mergeEventsToJson: MutableList<MusicCateBean?> =
                            ArrayList()
                        val defList: MutableList<MusicCateBean?> =
                            MusicListHelper.getDefaultMusicList(svrMusicList)
                        mergeEventsToJson.clear()
                        mergeEventsToJson.addAll(svrMusicList)
                        mergeEventsToJson.addAll(defList)
                        MusicListHelper.updateMusicState(mergeEventsToJson, true)
                        // musicList is swapped on the UI thread. refreshListsOnUi then queues its
                        // own UI runnable after that one, so the views are rebuilt from the new
                        // list.
                        runOnUiThread {
                            musicList.clear()
                            musicList.addAll(mergeEventsToJson)
                        }
                        refreshListsOnUi()
                        // 缓存资源数据
                        MusicListHelper.saveMusicCache(applicationContext, cachedBeans, mergeEventsToJson)
                        // The raw resource body is stored under the same key that
                        // loadCachedResources reads, so the next launch can skip the server.
                        SpUtils.putString(
                            applicationContext,
                            "sp_key_beat_yun_music_resource",
                            GsonUtil.toJson(resource)
                        )
                    })
                }
                // The loading view is hidden as soon as the callback runs, before the
                // worker-thread merge has finished.
                hideLoading()
            }
        )
    }

    /**
     * Fires in order: onRewarded may set the flag, then onAdClosed acts on it. The track is
     * returned only if the reward was earned, and the flag is reset so that a later ad starts from
     * false.
     */
    private val unlockListener: AdListener = object : AdListener {
        private var rewarded = false

        override fun onAdClosed() {
            if (rewarded) {
                selectMusicAndFinish(selectedBean!!)
            }
            rewarded = false
        }

        override fun onAdDismissed() {
            // Both the dismiss and failure paths close the loading dialog only if it is showing,
            // so they work whether or not it was shown.
            if (loadingDialog != null && loadingDialog!!.isShowing()) {
                loadingDialog!!.dismiss()
            }
            AnalyticsTracker.onAdShown()
        }

        override fun onAdFailed() {
            if (loadingDialog != null && loadingDialog!!.isShowing()) {
                loadingDialog!!.dismiss()
            }
        }

        override fun onRewarded() {
            rewarded = true
        }
    }

    /**
     * Builds the top row: a fixed favorites entry first, then the first bean met for each group
     * name. For groups g1 and g2 this gives [favorites, first g1 bean, first g2 bean]. A group
     * literally named "Favorites" would match the fixed key and be skipped.
     */
    private fun buildCategoryList(): List<MusicCateBean?> {
        val cateMap: MutableMap<String?, MusicCateBean?> =
            LinkedHashMap<String?, MusicCateBean?>() // 使用 LinkedHashMap 保持插入顺序

        // 1. 添加静态分类："Favorites"
        val favorite = MusicCateBean()
        favorite.setId("favorites")
        favorite.setDefaultGroupName("COLLECTION")
        // The fixed entry has no icon URL and the group name "COLLECTION", while its map key is
        // "Favorites".
        favorite.setIconUrl("")
        cateMap["Favorites"] = favorite

        // 2. 从 musicList 中提取动态分类（基于 defaultGroupName）
        for (bean in musicList) {
            if (bean != null && !TextUtils.isEmpty(bean.defaultGroupName)) {
                // 仅在 Map 中不存在该组名时才添加第一个遇到的 bean
                if (!cateMap.containsKey(bean.defaultGroupName)) {
                    cateMap[bean.defaultGroupName] = bean
                }
            }
        }

        // 3. 将 Map 的值转换为 List 并返回
        return ArrayList<MusicCateBean?>(cateMap.values)
    }

    // 隐藏加载视图
    private fun hideLoading() {
        binding!!.loadingView.stop()
        binding!!.loadingView.setVisibility(View.GONE)
    }

    // 显示加载视图
    private fun showLoading() {
        binding!!.loadingView.setVisibility(View.VISIBLE)
        binding!!.loadingView.start()
    }

    /**
     * 从缓存加载资源清单
     */
    private fun loadCachedResources() {
        // An empty default means "no cache", and that case falls through to the server load below.
        val cachedList: String =
            SpUtils.getString(
                applicationContext,
                "sp_key_beat_yun_music_resource",
                ""
            )
        if (!TextUtils.isEmpty(cachedList)) {
            val cacheList = GsonUtil.fromJson(
                cachedList,
                ResourceRepo.Body::class.java
            )
            if (cacheList != null) {
                val svrMusicList = cacheList.list
                // The defaults are derived from the cached server list in the same way as after a
                // live fetch, so cache and server loads give lists of the same shape.
                val defList: MutableList<MusicCateBean?> = MusicListHelper.getDefaultMusicList(svrMusicList)
                cachedBeans.clear()
                cachedBeans.addAll(svrMusicList!!)
                cachedBeans.addAll(defList)

                // musicList is replaced only when the cache produced at least one bean, so an
                // empty cache never wipes existing data.
                if (!cachedBeans.isEmpty()) {
                    musicList.clear()
                    musicList.addAll(cachedBeans)
                }
            }
        }

        // Cached items get the same state update as server items. Only when nothing usable was
        // found is the server asked, and that call happens on this worker thread.
        if (!musicList.isEmpty()) {
            MusicListHelper.updateMusicState(musicList, true)
        } else {
            // 如果缓存不存在/为空，则加载服务端
            fetchResourcesFromServer()
        }
        // 更新列表
        refreshListsOnUi()
    }

    /**
     * 在 UI 线程上刷新列表
     */
    private fun refreshListsOnUi() {
        // Both pagers are rebuilt from the current musicList on the UI thread. Because the top row
        // has the extra favorites entry, it has one more item than there are groups.
        runOnUiThread {
            binding!!.topViewpager.setData(buildCategoryList())
            binding!!.musicViewpager.setData(groupMusicByGroup())
            hideLoading()
        }
    }

    /**
     * [Interface] 播放音乐
     */
    override fun playMusic(music: String?) {
        LogUtil.d(
            "YunMusicListActivity",
            "Play music: music = " + music + ", main " + ThreadUtils.isMainThread()
        )
        // Starting the player is moved to the UI thread, so it runs in sequence with onStopMusic,
        // which also runs there.
        runOnUiThread(Runnable {
            this.startMusicPlayer(music)
        })
    }

    /**
     * [Interface] 重试加载
     */
    override fun onRetry() {
        runOnUiThread(Runnable {
            this.showLoading()
        })
        fetchResourcesFromServer()
    }

    /**
     * [Interface] 选择音乐
     */
    override fun onMusicSelected(bean: MusicCateBean?) {
        // A VIP takes the music at once; anyone else unlocks it first (ad or subscription).
        selectedBean = bean ?: return
        if (VipManager.checkVip(false)) {
            selectMusicAndFinish(bean)
        } else {
            binding!!.unlockDialog.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on the UI thread via playMusic and is also synchronized on the activity. Returns at
     * once for a null or empty path or while another track is still preparing.
     */
    @Synchronized
    fun startMusicPlayer(musicPath: String?) {
        LogUtil.d("YunMusicListActivity", "Start music player " + musicPath + ".  " + isPreparing)
        // 准备资源中，则不播放
        if (musicPath == null || musicPath.isEmpty() || isPreparing) {
            return
        }
        if (TextUtils.isEmpty(musicPath)) {
            return
        }
        isPreparing = true
        try {
            // The player is created on first use and reused afterwards; a running preview is
            // stopped before the new source is set.
            if (musicPlayer == null) {
                musicPlayer = MusicPlayer(applicationContext)
            } else if (MusicPlaybackState.isRunning()) {
                // 播放中，停止播放
                stopPlayer()
            }

            musicPlayer?.apply {
                setAutoPlay(true)
                setLooping(true)
                // The given path is resolved through BZAssetsFileManager before use. The track
                // then loops at full volume and starts by itself once prepared.
                val musicFilepath = BZAssetsFileManager.getFinalPath(applicationContext, musicPath)
                setDataSource(musicFilepath)
                setVolume(1f)
                // Each callback clears isPreparing, so the guard above opens again after success
                // or failure.
                addListener(object : MusicPlayerListener {
                    public override fun onPlayerError(error: ExoPlaybackException) {
                        val msg = error.message
                        Log.d("YunMusicListActivity", "Player error occurred. $msg")
                        isPreparing = false
                        MusicPlaybackState.setRunning(false)
                    }

                    public override fun onPrepared() {
                        isPreparing = false
                        LogUtil.d(
                            "YunMusicListActivity",
                            "Music " + musicPath + " prepared! duration=" + this@apply.getDuration()
                        )
                    }
                })
                // The shared flag is set once the player has been configured, without waiting for
                // preparation to finish.
                MusicPlaybackState.setRunning(true)
            }
        } catch (ex: Exception) {
            Log.d("YunMusicListActivity", "Player error occurred. " + ex.message)
            ex.printStackTrace()
            isPreparing = false
        }
    }

    /**
     * [Interface] 点击后停止音乐
     */
    override fun onStopMusic() {
        LogUtil.d(
            "YunMusicListActivity",
            "Stop music: music = " + MusicPlaybackState.currentMusic() + ", main " + ThreadUtils.isMainThread()
        )
        // Runs on the UI thread so that it sees the same player state as startMusicPlayer.
        runOnUiThread {

            // When nothing is playing or preparing, only the shared running flag is cleared, and
            // the player is left as it is.
            val isPlaying = musicPlayer?.isPlaying ?: false
            if (isPlaying || isPreparing) {
                stopPlayer()
                isPreparing = false
            } else {
                MusicPlaybackState.setRunning(false)
            }
        }
    }

    override fun startTabAnimation() {
        binding!!.tabFavorites.startAnimation(scaleAnimation)
    }

    /**
     * Called from the unlock dialog; it opens the subscription page with request code 257, which
     * onActivityResult checks for.
     */
    override fun onCancel() {
        val postcard = ArouterHelper.get().build("/other/subscribe").withString("open_from", "cloud_music")
        ActivityRouter.navigateForResult(postcard, this, 257)
    }

    override fun onConfirm() {
        // A VIP needs no ad, so nothing happens in that case.
        if (VipManager.checkVip(false)) {
            return
        }
        // The same placement ID "48" is used both to check readiness and to show the ad; if no ad
        // is loaded, the user only sees the load-failed toast.
        if (AdManager.isLoaded("48")) {
            AdManager.showRewardedAd("48", unlockListener)
        } else {
            ToastUtil.show(this, R.string.load_failed)
        }
    }

    /**
     * 页面滑动回调
     */
    override fun onPageSelected(position: Int) {
        // Page 0 maps to the favorites tab, and every other page maps to the collection tab.
        if (position == 0) {
            binding!!.tabFavorites.isSelected = true
            binding!!.tabCollection.isSelected = false
        } else {
            binding!!.tabFavorites.isSelected = false
            binding!!.tabCollection.isSelected = true
        }
    }

    /**
     * [Activity] 订阅成功返回后选中音乐
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        LogUtil.d(
            "YunMusicListActivity",
            "onActivityResult requestCode = $requestCode, resultCode = $resultCode"
        )
        // Continues only for an OK result from the subscription request, and only if the user is
        // now a VIP. The stored selection is then returned.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode != 257) {
            return
        }

        if (!VipManager.checkVip(false)) {
            return
        }
        val bean = selectedBean
        if (bean != null) {
            selectMusicAndFinish(bean)
        }
    }

    /**
     * [View.OnClickListener] 处理点击事件
     *
     * @param v 点击的View
     */
    override fun onClick(v: View) {
        // The click goes on only when DoubleClickUtils.isFastClick returns true; otherwise it is
        // ignored.
        if (!DoubleClickUtils.isFastClick()) {
            // 防止多击
            return
        }
        val id = v.getId()
        if (id == R.id.tab_favorites) {
            // Tab 切换到收藏列表
            if (!binding!!.tabFavorites.isSelected) {
                binding!!.tabFavorites.isSelected = true
                binding!!.tabCollection.isSelected = false
                if (binding!!.topViewpager.getChildCount() > 0) {
                    binding!!.topViewpager.setCurrentItem(0)
                }
                if (binding!!.musicViewpager.getChildCount() > 0) {
                    binding!!.musicViewpager.setCurrentItem(0)
                }
            }
        } else if (id == R.id.tab_collection) {
            // Tab 切换到分组列表
            if (!binding!!.tabCollection.isSelected) {
                binding!!.tabFavorites.isSelected = false
                binding!!.tabCollection.isSelected = true
                if (binding!!.topViewpager.getChildCount() > 1) {
                    binding!!.topViewpager.setCurrentItem(1)
                }
                if (binding!!.musicViewpager.getChildCount() > 1) {
                    binding!!.musicViewpager.setCurrentItem(1)
                }
            }
        } else if (id == R.id.iv_back) {
            // 关闭页面
            finish()
        }
    }

    override fun onBackPressed() {
        // Back is gated by the same click check as onClick.
        if (!DoubleClickUtils.isFastClick()) {
            // 防止多击
            return
        }
        super.onBackPressed()
    }

    /**
     * [BaseEditActivity] 销毁Activity时清理资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // Pending handler messages are removed before the handler is dropped, so none run after
        // destruction.
        if (mHandler != null) {
            mHandler!!.removeCallbacksAndMessages(null)
        }
        mHandler = null
        if (musicPlayer != null) {
            // The player is released and destroyed before the reference is cleared. After that,
            // both pagers are released and the shared playback state is cleared.
            musicPlayer?.apply {
                release()
                destroy()
            }
        }
        musicPlayer = null

        binding!!.topViewpager.release()
        binding!!.musicViewpager.release()

        MusicPlaybackState.clear()
    }

    /**
     * [BaseEditActivity] 暂停时停止播放
     */
    override fun onPause() {
        super.onPause()
        // Stopping here and clearing isPreparing means a preview does not keep playing in the
        // background, and one left preparing does not block previews after resume.
        stopPlayer()
        isPreparing = false
        binding!!.musicViewpager.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding!!.musicViewpager.onResume()
        AnalyticsTracker.trackEvent("main_show")
    }

    override fun onStop() {
        super.onStop()
        binding!!.musicViewpager.onStop()
    }

    /**
     * The default fullscreen state is replaced by a call to the base hide-state method.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    override fun getPageName(): String {
        return "/edit/combinecloudmusic"
    }

    /**
     * Pauses only if the track is playing, then releases the player but keeps the instance, which
     * startMusicPlayer reuses. The running flag is cleared in every case.
     */
    private fun stopPlayer() {
        LogUtil.d("YunMusicListActivity", "Stop music player.")
        if (musicPlayer != null) {
            if (musicPlayer?.isPlaying ?: false) {
                musicPlayer?.pause()
            }
            musicPlayer?.release()
        }
        MusicPlaybackState.setRunning(false)
    }

    /**
     * Builds the result from the bean. The path is rootPath plus the file name that AssetUtils
     * derives from rootPath, and the duration is read from that file. The result is then returned
     * under the "audioInfo" extra with RESULT_OK, and the screen closes.
     */
    private fun selectMusicAndFinish(bean: MusicCateBean) {
        val audioInfo = BeatAudioInfo()
        audioInfo.name = bean.fileName
        val saveName = AssetUtils.getFileName(bean.rootPath)
        val audioPath = bean.rootPath + File.separator + saveName
        audioInfo.path = audioPath

        val mediaInfo = GxMediaUtil.getMediaInfo(audioPath)
        val duration = mediaInfo.duration
        audioInfo.duration = duration

        LogUtil.d(
            "YunMusicListActivity",
            "Selected music: " + audioInfo.path + " , duration: " + duration
        )
        val intent = Intent()
        intent.putExtra("audioInfo", audioInfo)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object
}
