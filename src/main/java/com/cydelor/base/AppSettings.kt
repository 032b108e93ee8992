/*
 * Keeps app-wide preferences behind one lazily built instance, reading and writing each value
 * through SpUtils under fixed keys. Language and country come from the device locale once, at
 * construction. The HD video setting picks its key by BaseAppConfig.isAppChanged, and getter and
 * setter branch the same way, so a write lands where the next read looks. The companion holds
 * process-lifetime counters and forwards VIP and ad timing queries to AppSettings2.
 */
package com.cydelor.base

import android.content.Context
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.SpUtils
import video.VideoPathUtils

class AppSettings private constructor() {

    /**
     * Captured in init from DeviceUtils.getLocale(); getLanguage2 and getCountry2 return these
     * snapshots, so a later locale change is not seen by this instance.
     */
    private val language: String
    private var country: String

    init {
        val locale = DeviceUtils.getLocale()
        language = locale.language
        country = locale.country
    }

    /**
     * Holds the one instance; the Kotlin object is initialised on first access, so AppSettings is
     * constructed the first time getInstance is called.
     */
    private object SingletonHolder {
        private val instance = AppSettings()

        fun getInstance() = instance
    }

    // 用户ID
    fun getUserId() = SpUtils.get(AppContextHolder.appContext, "sp_key_appset_user_id", "") as String?
    fun setUserId(id: String?) {
        SpUtils.putToSp(AppContextHolder.appContext, "app_data", "sp_key_appset_user_id", id)
    }

    fun setChannel(channel: String?) {
        SpUtils.putToSp(AppContextHolder.appContext, "app_data", "sp_key_channel", channel)
    }

    //    国家、语言
    fun getCountry2() = country

    fun getLanguage2() = language

    // 拒绝评分次数加一
    fun incrementRejectRateCount(context: Context?) {
        // Reads with a default of 0 and writes back one more, so the first rejection stores 1; the
        // read and the write are not synchronised.
        val count = SpUtils.getFromSp(context, "app_data", "reject_rate_count", 0) as Int
        SpUtils.putToSp(context, "app_data", "reject_rate_count", count + 1)
    }

    fun putString(context: Context?, key: String?, v: String?) {
        SpUtils.put(context, key, v)
    }

    fun getString(context: Context?, key: String?, defaultValue: String): String? {
        return SpUtils.get(context, key, defaultValue) as String?
    }

    fun putBoolean(context: Context?, key: String?, v: Boolean) {
        SpUtils.put(context, key, v)
    }

    fun getBoolean(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        return SpUtils.get(context, key, defaultValue) as Boolean
    }

    fun putInt(context: Context?, key: String?, v: Int) {
        SpUtils.put(context, key, v)
    }

    fun getInt(context: Context?, key: String?, defaultValue: Int): Int {
        return SpUtils.get(context, key, defaultValue) as Int
    }

//     水印开关
    fun setWatermarkSwitch(context: Context?, open: Boolean) {
        context?.apply {
            SpUtils.put(this, "switch_watermark_tag", open)
        }
    }

    private fun readFaceVideoHdSwitch(context: Context?): Boolean {
        // Without a context the switch reads as on; otherwise an unset key falls back to the
        // user's VIP status.
        context ?: return true
        val default = VipManager.isVip(false)
        return SpUtils.get(context, "switch_face_video_hd_new_tag", default) as Boolean
    }

    private fun writeFaceVideoHdSwitch(context: Context?, open: Boolean) {
        context?.apply {
            SpUtils.put(this, "switch_face_video_hd_new_tag", open)
        }
    }

    fun isHdDisabled(context: Context?): Boolean {
        return false
    }

    fun isHdOpen(context: Context): Boolean {
        if (BaseAppConfig.isAppChanged) {
//            新的高清开启寄存器
            return readFaceVideoHdSwitch(context)
        } else {
            val isVip = VipManager.isVip(false)
            // On the legacy key the default is on only for a VIP with external storage, e.g. a VIP
            // without external storage reads false until a value is saved.
            val default = if (VideoPathUtils.isHasExternalStorage(context)) {
                isVip
            } else false
            return getBoolean(context, "is_open_hd", default)
        }
    }

    fun setHdOpen(context: Context, open: Boolean) {
        // Must branch on the same flag as isHdOpen, otherwise the value would be saved under a key
        // the getter does not read.
        if (BaseAppConfig.isAppChanged) {
            writeFaceVideoHdSwitch(context, open)
        } else {
            putBoolean(context, "is_open_hd", open)
        }
    }

    fun isAlreadyRated(context: Context?): Boolean {
        return SpUtils.get(context, "already_rated", false) as Boolean
    }

    fun setAlreadyRated(context: Context?, isRated: Boolean) {
        SpUtils.putToSp(context, "app_data", "already_rated", isRated)
    }

    companion object {
        /**
         * Plain in-memory fields: they start at 0, true and 0 in each process and are not
         * persisted.
         */
        private var launchCount = 0
        private var firstRun = true
        /** 1: the language dialog changed the language, 2: it picked the current one again. */
        private var languageSelected = 0

        @JvmStatic
        fun getInstance() = SingletonHolder.getInstance()
        fun getLaunchCount() = launchCount
        fun setLaunchCount(count: Int) {
            launchCount = count
        }

        fun isFirstRun() = firstRun

        fun setFirstRun(run: Boolean) {
            firstRun = run
        }

        fun setLanguageSelected(value: Int) {
            languageSelected = value
        }

        // Settings that live in AppSettings2, under the names callers use on AppSettings.
        fun isVipOrDebug(defaultVip: Boolean) = AppSettings2.isVipOrDebug(defaultVip)
        /**
         * isVip and isAdDisabled forward to the same AppSettings2.isVipOrDebug call, so all three
         * answer alike for a given default.
         */
        fun isVip(defaultVip: Boolean) = AppSettings2.isVipOrDebug(defaultVip)
        fun isAdDisabled(defaultVip: Boolean) = AppSettings2.isVipOrDebug(defaultVip)
        fun isAdEditChoose() = AppSettings2.isAdEditChoose()
        fun getAdWaitLoadingTime(defaultValue: Long) = AppSettings2.getAdWaitLoadingTime(defaultValue)
        fun getAdRefreshMrecTime(defaultValue: Long) = AppSettings2.getAdRefreshMrecTime(defaultValue)
        fun getAiPhotographAdWaitLoadingTime(defaultValue: Long) = AppSettings2.getAiPhotographAdWaitLoadingTime(defaultValue)
        fun getAiPhotographAdRefreshMrecTime(defaultValue: Long) = AppSettings2.getAiPhotographAdRefreshMrecTime(defaultValue)
        fun getCustomAivideoAdWaitLoadingTime(defaultValue: Long) = AppSettings2.getCustomAivideoAdWaitLoadingTime(defaultValue)
        fun getCustomAivideoAdRefreshMrecTime(defaultValue: Long) = AppSettings2.getCustomAivideoAdRefreshMrecTime(defaultValue)
    }
}
