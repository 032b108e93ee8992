/*
 * Persists the app's flags, counters, timestamps, language choices and cached JSON strings in one
 * key-value store, reached through the companion of a class that holds no state of its own. Most
 * accessors call ensureStorage first, which opens the store once and points both storage
 * references at it, then read or write one fixed key, with a fallback for when the key is absent.
 * Two launch gates, shouldShowFullscreenDialog and shouldShowSubscriptionPage, combine a stored
 * first-use timestamp, the last "yyyy-MM-dd" date string and a per-day counter, and use
 * getDaysBetween to count calendar days since first use. A few interval checks compare the clock
 * with a stored stamp and rewrite the stamp when they return true. The one-line methods near the
 * end forward to the accessors above under other names.
 */
package com.cydelor.base

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.IapSwitcher
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.storagesdk.KeyValueStorage
import com.cydelor.storagesdk.StorageFactory
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The private constructor leaves SingletonHolder as the only place an instance is made. Every
 * setting is a companion member, so callers write AppSettings2.someSetting without an instance.
 */
class AppSettings2 private constructor() {

    /**
     * Its only mutable state is the two storage references below, and every accessor that calls
     * ensureStorage shares them.
     */
    companion object {
        /**
         * Stores the epoch-millisecond time at which checkMultiProcessEnable last returned true.
         */
        private const val KEY_MULTI_PROCESS_ENABLE = "key_multi_process_enable"

        /**
         * Read by isFirstEnterApp with a default of true, so a fresh install counts as a first
         * entry until setSpFirstEnterApp(false) is called.
         */
        private const val KEY_SP_FIRST_ENTER_APP = "sp_key_first_enter_app"
        /**
         * Null until the first ensureStorage call, and assigned only inside it. Most getters read
         * through this reference with !!, so they throw NullPointerException if no store could be
         * opened.
         */
        private var defaultStorage: KeyValueStorage? = null
        /**
         * Holds the same object as defaultStorage. Most setters write through it, so a value
         * written here is read back by getters that go through defaultStorage.
         */
        private var storage: KeyValueStorage? = null

        /**
         * Built by SingletonHolder when the companion is initialised.
         */
        private val instance: AppSettings2 = SingletonHolder.instance

        // 首次使用时初始化存储，两个引用指向同一个存储对象
        @SuppressLint("CommitPrefEdits")
        private fun ensureStorage() {
            // Only the first call opens a store. StorageConfig.useDefaultStorage() is asked at
            // that moment, choosing between the library default and the store named "app_config",
            // and the choice then holds for the rest of the process.
            if (defaultStorage == null) {
                defaultStorage = if (StorageConfig.useDefaultStorage()) {
                    StorageFactory.getDefault()
                } else {
                    StorageFactory.getStorage("app_config")
                }
                // Assigned inside the same null check, so both references change together and
                // never point at different stores.
                storage = defaultStorage
            }
        }

        /**
         * Returns true on the first and second call of the first calendar day, and on the second
         * call of each later day. Trace: the first call ever stamps the first time and finds no
         * last date, so days = 0 and the count goes from 0 to 1, returning true. A second call
         * that day makes 2 and returns true, and a third makes 3 and returns false. The first call
         * on a later day resets the count to 1 and returns false, and the next call that day
         * raises it to 2 and returns true. Every call writes state, so one call must stand for one
         * launch.
         */
        fun shouldShowFullscreenDialog(): Boolean {
            LogUtil.debug("shouldShowFullscreenDialog", "start")
            val currentTime= System.currentTimeMillis()
            var fullscreenCountToday = getFullscreenCountToday()
            var firstFullscreenTime = getFirstFullscreenTime()
            // Zero means the stamp was never written. Stamping now makes days = 0 for the rest of
            // this calendar day, which sends the call into the first-day branch below.
            if (firstFullscreenTime == 0L) {
                setFirstFullscreenTime(currentTime)
                firstFullscreenTime = currentTime
            }
            // A fresh formatter is made on each call, because SimpleDateFormat keeps mutable state
            // and is not thread-safe. Its pattern matches getDaysBetween, so stored dates can be
            // compared as plain strings.
            val dateFormat= SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val todayDate=dateFormat.format(currentTime)
            // Read before any of the writes below, so every later comparison sees the date of the
            // previous call, not today's.
            val lastFullscreenDate = getLastFullscreenDate()
            val days: Int = getDaysBetween(firstFullscreenTime, currentTime)
            // A new calendar day restarts the count at 1 for this call. The empty check keeps the
            // very first call, when no date is stored yet, out of this branch, so that call falls
            // through to the days == 0 branch.
            if (todayDate != lastFullscreenDate&&!TextUtils.isEmpty(lastFullscreenDate)) {
                LogUtil.debug("shouldShowFullscreenDialog","启动不是同一天: $todayDate != $lastFullscreenDate")
                setFullscreenCountToday(1)
                setLastFullscreenDate(todayDate)
                fullscreenCountToday = 1
            } else if (todayDate==lastFullscreenDate&&days>0) {
                setFullscreenCountToday(++fullscreenCountToday)
                setLastFullscreenDate(todayDate)
                LogUtil.debug("shouldShowFullscreenDialog","与第一次启动相差天数: $days，" +
                        "是同天数的启动,次数："+fullscreenCountToday)
                return fullscreenCountToday==2
            }
            // With days > 0 this is reached only when the stored last date is empty, because the
            // branches above either set the count to 1 or return. The date check compares against
            // the value read before this call.
            if (days>0&&fullscreenCountToday==2){
                LogUtil.debug("shouldShowFullscreenDialog","与第一次启动相差天数: $days，" +
                        "并且是不同天数的第二次启动")
                if(todayDate!=lastFullscreenDate){
                    return true
                }
            }else if (days==0){
                setLastFullscreenDate(todayDate)
                setFullscreenCountToday(++fullscreenCountToday)
                LogUtil.debug("shouldShowFullscreenDialog","第一天启动次数: $fullscreenCountToday")
                if (fullscreenCountToday==1||fullscreenCountToday==2){
                    return true
                }
            }
            // Also the result when days is negative, that is when the clock reads an earlier day
            // than the stored first time.
            return false
        }

        /** 订阅页弹窗逻辑，VIP 用户不弹出
         */
        fun shouldShowSubscriptionPage(): Boolean {
            // VIP or debug-VIP users return before any counter is read or written, so their
            // launches are not counted toward the schedule below.
            if(isVipOrDebug(false)) return false
            LogUtil.debug("shouldShowSubscriptionPage","start")
            // For a non-VIP user the schedule works like this. On the install day the first call
            // sets the count to 1 and returns false, the second sets it to 2 and returns true, and
            // later calls return false. On day 1 and day 2 the first call resets the count to 1
            // and returns true, and further calls that day raise the count and return false. From
            // day 3 on, no call returns true.
            val currentTime= System.currentTimeMillis()
            var launchCountToday = getLaunchCountToday()
            var firstInstallTime = getFirstInstallTime()
            // first_install_time is also written by the public setFirstInstallTime, so any caller
            // that sets it moves day 0 of this schedule.
            if (firstInstallTime == 0L) {
                setFirstInstallTime(currentTime)
                firstInstallTime = currentTime
            }
            val dateFormat= SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val todayDate=dateFormat.format(currentTime)
            // Read before the updates below. The date check further down therefore compares today
            // with the previous launch's date.
            val lastLaunchDate = getLastLaunchDate()
            val days: Int = getDaysBetween(firstInstallTime, currentTime)
            // A new calendar day with a stored date restarts today's count at 1, so the day-1 and
            // day-2 checks below can match.
            if (todayDate != lastLaunchDate&&!TextUtils.isEmpty(lastLaunchDate)) {
                LogUtil.debug("shouldShowSubscriptionPage","启动不是同一天: $todayDate != $lastLaunchDate")
                setLaunchCountToday(1)
                setLastLaunchDate(todayDate)
                launchCountToday = 1
            } else if (todayDate==lastLaunchDate&&days>0) {
                setLaunchCountToday(++launchCountToday)
                setLastLaunchDate(todayDate)
                LogUtil.debug("shouldShowSubscriptionPage","与第一次启动相差天数: $days，" +
                        "是同天数的启动,次数："+launchCountToday)
                return false
            }
            // Here the count is 1 only because the first branch has just reset it, so this matches
            // the first launch on day 1 or day 2.
            if ((days==1&&launchCountToday==1)||(days==2&&launchCountToday==1)){
                LogUtil.debug("shouldShowSubscriptionPage","与第一次启动相差天数: $days，" +
                        "并且是不同天数的第一次启动")
                // Compares today with the date read before this call's write, so this is true only
                // when the date has changed.
                if(todayDate!=lastLaunchDate){
                    return true
                }
            }else if (days==0){
                // On the install day the count goes up on each call and only 2 returns true, so
                // the very first launch after install shows nothing.
                setLastLaunchDate(todayDate)
                setLaunchCountToday(++launchCountToday)
                LogUtil.debug("shouldShowSubscriptionPage","第一天启动次数: $launchCountToday")
                if (launchCountToday==2){
                    return true
                }
            }
            return false
        }

        /** 计算两个时间之间相差的自然天数
         * @param firstInstallTime 第一次安装app的时间
         * @param now 当前时间
         */
        fun getDaysBetween(firstInstallTime: Long, now: Long): Int {
            // Both times pass through the same format and parse, so each becomes local midnight of
            // its own day and the time of day is dropped before subtracting.
            var firstInstallDate = ""
            var currentDate = ""

            // 按 "yyyy-MM-dd" 格式化两个时间
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            firstInstallDate=format.format(Date(firstInstallTime))
            currentDate=format.format(Date(now))

            // 将格式化后的日期字符串解析为 Date 对象
            val firstDate= format.parse(firstInstallDate)!!
            // The !! holds because the parsed string was produced a moment earlier by the same
            // formatter.
            val currentDateParsed= format.parse(currentDate)!!

            // 计算两个日期之间的天数差值
            val differenceInMillis = currentDateParsed.time - firstDate.time
            // 1000 * 60 * 60 * 24 = 86,400,000 fits an Int, and the difference is divided as a
            // Double and rounded to the nearest whole day. Both operands are midnights, so 23:50 and 00:10 on the next day
            // give 1, and two times on the same day give 0. The result is negative when now falls
            // on an earlier day than firstInstallTime.
            val days = Math.round(differenceInMillis.toDouble() / (1000 * 60 * 60 * 24))

            // Math.round on a Double returns a Long, hence the conversion. Rounding also absorbs
            // days of 23 or 25 hours when the local clock shifts: 82,800,000 / 86,400,000 is about
            // 0.96 and rounds to 1.
            return days.toInt()
        }

        /**
         * Returns 999 both when the key is absent and when no store is open.
         */
        fun getFullScreenNotifyTime(): Long{
            ensureStorage()
            return storage?.getLong("key_full_screen_notify",999) ?: 999
        }

        fun setFullScreenNotifyTime(time:Long){
            ensureStorage()
            storage?.putLong("key_full_screen_notify",time)
        }
        /**第一次安装 app 的时间,需要按照 Year、Month 和 Day 来记录是否跨天
         */
        private fun getFirstInstallTime(): Long {
            // A value of 0 means the time was never stamped, and shouldShowSubscriptionPage stamps
            // it on its first call.
            ensureStorage()
            return storage?.getLong("first_install_time", 0L) ?: 0L
        }

        /**
         * Public, and shares its key with the private getter above, so it changes the day count
         * the subscription gate works from.
         */
        fun setFirstInstallTime(value: Long) {
            ensureStorage()
            storage?.putLong("first_install_time", value)
        }
        /**一天启动的次数
         */
        private fun getFullscreenCountToday(): Int {
            // Today's call count for the fullscreen gate: 0 when absent, and reset to 1 by that
            // gate on a new day.
            ensureStorage()
            return storage?.getInt("fullscreen_count_today", 0) ?: 0
        }

        /**
         * Today's launch count for the subscription gate, kept under its own key and separate from
         * the fullscreen counter.
         */
        private fun getLaunchCountToday(): Int {
            ensureStorage()
            return storage?.getInt("launch_count_today", 0) ?: 0
        }

        /**
         * Writing this changes the next gate result. For example, setting 1 on a later day makes
         * the next same-day call reach 2 and return true.
         */
        fun setFullscreenCountToday(value: Int) {
            ensureStorage()
            storage?.putInt("fullscreen_count_today", value)
        }

        /**
         * For example, setting 1 on the install day makes the next same-day call reach 2, so the
         * subscription gate returns true.
         */
        fun setLaunchCountToday(value: Int) {
            ensureStorage()
            storage?.putInt("launch_count_today", value)
        }
        /**全屏弹窗逻辑记录的第一次启动时间
         */
        private fun getFirstFullscreenTime(): Long {
            // A stamp separate from first_install_time, so the fullscreen and subscription gates
            // can count days from different starting points.
            ensureStorage()
            return storage?.getLong("first_fullscreen_time", 0L) ?: 0L
        }

        fun setFirstFullscreenTime(value: Long) {
            ensureStorage()
            storage?.putLong("first_fullscreen_time", value)
        }
        /**获取最后一次启动日期
         */
        private fun getLastFullscreenDate(): String {
            // Empty when absent, which both gates treat as never having run.
            ensureStorage()
            return storage?.getString("last_fullscreen_date", "") ?: ""
        }

        private fun getLastLaunchDate(): String {
            ensureStorage()
            return storage?.getString("last_launch_date", "") ?: ""
        }

        /**
         * Only a string in the gates' own "yyyy-MM-dd" default-locale form will compare equal to
         * today's date there.
         */
        fun setLastFullscreenDate(time: String) {
            ensureStorage()
            storage?.putString("last_fullscreen_date", time)
        }

        fun setLastLaunchDate(time: String) {
            ensureStorage()
            storage?.putString("last_launch_date", time)
        }

        fun getAbTestName(): String {
            ensureStorage()
            // Returns "" when the store yields null. It reads through defaultStorage and the
            // setter writes through storage, which are the same object.
            return defaultStorage!!.getString("ab_test_name") ?: ""
        }

        fun setAbTestName(name: String) {
            ensureStorage()
            storage!!.putString("ab_test_name", name)
        }

        /**
         * The group lives under its own key, independent of the test name.
         */
        fun getAbTestGroup(): String {
            ensureStorage()
            return defaultStorage!!.getString("ab_test_group") ?: ""
        }

        fun setAbTestGroup(group: String) {
            ensureStorage()
            storage!!.putString("ab_test_group", group)
        }

        /**
         * 0 when absent. Both this getter and setRejectUpgradeCount go through defaultStorage.
         */
        val rejectUpgradeCount: Int
            get() {
                ensureStorage()
                return defaultStorage!!.getInt("reject_upgrade_count", 0)
            }

        fun setRejectUpgradeCount(value: Int) {
            ensureStorage()
            defaultStorage!!.putInt("reject_upgrade_count", value)
        }

        /**
         * Takes the value from CountryCodeManager rather than from this store, and falls back to
         * "" when the manager or its code is null. It never calls ensureStorage.
         */
        fun getChannelName(appContext: Context): String {
            return CountryCodeManager.getInstance(appContext)?.getCountryCode() ?: ""
        }

        /**
         * The caller's default, true unless given, applies only until a value is stored. The
         * matching setter stores false when called with no argument.
         */
        fun isCountryCodeUserFirstOpenAds(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStorage!!.getBoolean("is_country_code_user_first_open_ads", defaultValue)
        }

        fun setCountryCodeUserFirstOpenAds(value: Boolean = false) {
            ensureStorage()
            storage!!.putBoolean("is_country_code_user_first_open_ads", value)
        }

        /**
         * Same pattern as the ads flag above, kept under a separate key for templates.
         */
        fun isCountryCodeUserFirstOpenTemplate(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStorage!!.getBoolean("is_country_code_user_first_open_template", defaultValue)
        }

        fun setCountryCodeUserFirstOpenTemplate(value: Boolean = false) {
            ensureStorage()
            storage!!.putBoolean("is_country_code_user_first_open_template", value)
        }

        /**是否是第一次进入 app
         */
        fun isFirstEnterApp(): Boolean {
            // Reads through storage with !!, so it throws if no store is open instead of returning
            // the default.
            ensureStorage()
            return storage!!.getBoolean(KEY_SP_FIRST_ENTER_APP, true)
        }

        fun setSpFirstEnterApp(value: Boolean) {
            ensureStorage()
            storage!!.putBoolean(KEY_SP_FIRST_ENTER_APP, value)
        }

        /**
         * Defaults to true until setSaveSuccessUser is called, which stores false when given no
         * argument.
         */
        fun isSaveSuccessUser(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStorage!!.getBoolean("is_save_success_user", defaultValue)
        }

        fun setSaveSuccessUser(value: Boolean = false) {
            ensureStorage()
            storage!!.putBoolean("is_save_success_user", value)
        }

        /**
         * False when the key is absent or no store is open.
         */
        val isSwitchGuideStyle: Boolean
            get() {
                ensureStorage()
                return storage?.getBoolean("key_switch_guide_style", false) ?: false
            }

        fun setSwitchGuideStyle(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_switch_guide_style", value)
        }

        /**是否显示 style 选择引导
         */
        val isShowGuideStyleSelect: Boolean
            get() {
                // False when the key is absent or no store is open.
                ensureStorage()
                return storage?.getBoolean("key_show_guide_style_select", false) ?: false
            }

        fun setShowGuideStyleSelect(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_show_guide_style_select", value)
        }

        val isEditPageGuide: Boolean
            get() {
                ensureStorage()
                // True until setEditPageGuide(false) is stored, and also true when no store is
                // open.
                return storage?.getBoolean("key_edit_page_guide", true) ?: true
            }

        fun setEditPageGuide(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_edit_page_guide", value)
        }

        val isShowSplashGuide: Boolean
            get() {
                ensureStorage()
                // Starts as true, so the splash guide counts as pending until it is turned off.
                return storage?.getBoolean("key_show_splash_guide", true) ?: true
            }

        fun setShowSplashGuide(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_show_splash_guide", value)
        }

        /**第一次进入 style 页的时间
         */
        fun getFirstOpenStyleTime(defaultValue:Long): Long {
            // The caller supplies the value to use when no time has been stored yet.
            ensureStorage()
            return defaultStorage!!.getLong("first_open_style_time", defaultValue)
        }

        fun setFirstOpenStyleTime(value: Long) {
            ensureStorage()
            storage!!.putLong("first_open_style_time", value)
        }

        /**是否是第一次打开选择语言
         */
        fun isChooseLanguageFirst(): Boolean {
            ensureStorage()
            // True until setChooseLanguageFirstDone stores false. No method here stores true
            // again.
            return defaultStorage!!.getBoolean("is_choose_language_first", true)
        }

        fun setChooseLanguageFirstDone() {
            ensureStorage()
            storage!!.putBoolean("is_choose_language_first", false)
        }

        fun isShowGuidanceBgHintFaceFirst(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            // Defaults to the caller's value until the setter runs, and the setter stores false
            // when called with no argument.
            return defaultStorage!!.getBoolean("is_show_guidance_bg_hint_face_first", defaultValue)
        }

        fun setShowGuidanceBgHintFaceFirst(value: Boolean = false) {
            ensureStorage()
            storage!!.putBoolean("is_show_guidance_bg_hint_face_first", value)
        }

        fun isShowGuidanceWaitBgFaceFirst(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            // Same default-then-false pattern as the hint flag above, under its own key.
            return defaultStorage!!.getBoolean("is_show_guidance_wait_bg_face_first", defaultValue)
        }

        fun setShowGuidanceWaitBgFaceFirst(value: Boolean = false) {
            ensureStorage()
            storage!!.putBoolean("is_show_guidance_wait_bg_face_first", value)
        }

        val isShowGuidanceItemHomeExpired: Boolean
            get() {
                ensureStorage()
                // Despite its name, this key holds a timestamp, written by
                // setShowGuidanceItemHomeTime.
                val lastSelectTime =
                    defaultStorage!!.getLong("is_show_guidance_item_home_first", 0L)
                // 7 天有效
                return System.currentTimeMillis() - lastSelectTime > 7L * 24 * 60 * 60 * 1000
            }

        fun setShowGuidanceItemHomeTime(value: Long) {
            ensureStorage()
            storage!!.putLong("is_show_guidance_item_home_first", value)
        }

        val isAiPhotoGuideNotice: Boolean
            get() {
                ensureStorage()
                // The ?: fallback applies only when no store is open. An absent key gets the
                // store's own one-argument default.
                return storage?.getBoolean("key_ai_photo_guide_notice") ?: false
            }

        fun setAiPhotoGuideNotice(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_ai_photo_guide_notice", value)
        }

        val isIapShow: Boolean
            get() {
                ensureStorage()
                // Stored as an Int, and only exactly 1 reads as true, so 0, 2 or an absent key all
                // give false.
                return defaultStorage!!.getInt("IAP_show", 0) == 1
            }

        fun setIapShow(value: Int) {
            ensureStorage()
            storage?.putInt("IAP_show", value)
        }

        val isIapGift: Boolean
            get() {
                ensureStorage()
                // Same Int-as-flag rule as isIapShow: only a stored 1 is true.
                return defaultStorage!!.getInt("IAP_gift", 0) == 1
            }

        fun setIapGift(value: Int) {
            ensureStorage()
            storage?.putInt("IAP_gift", value)
        }

        @IapSwitcher
        fun getIapSwitch(@IapSwitcher defaultValue: Int): Int {
            ensureStorage()
            // Returns the stored switch value, or the caller's defaultValue when the key is
            // absent.
            return defaultStorage!!.getInt("IAP_switch", defaultValue)
        }

        fun setIapSwitch(value: Int) {
            ensureStorage()
            storage!!.putInt("IAP_switch", value)
        }

        val isAiWatermark: Boolean
            get() {
                ensureStorage()
                return storage?.getBoolean("key_ai_watermark", false) ?: true
            }

        fun setAiWatermark(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_ai_watermark", value)
        }

        fun setEventProcessSwitchDeviceLevel(level: Int) {
            ensureStorage()
            storage?.putInt("event_process_switch_deviceLevel", level)
        }

        fun setVip(vip: Boolean) {
            ensureStorage()
            // This is the flag isVipOrDebug reads, so every VIP alias below follows it.
            storage!!.putBoolean("is_vip", vip)
        }

        val isOpenPatrons: Boolean
            get() {
                ensureStorage()
                // open is Int? here: with no store it is null, which is not 1, so the result is
                // false. With an absent key the default 1 makes it true.
                val open = storage?.getInt("open_patrons", 1)
                return open == 1
            }

        fun setOpenPatrons(value: Int) {
            ensureStorage()
            storage?.putInt("open_patrons", value)
        }

        fun isCardStart(): Boolean {
            ensureStorage()
            return storage?.getBoolean("key_card_start", false) ?: false
        }

        fun setCardStart(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_card_start", value)
        }

        fun setOpenMatrix(value: Int) {
            ensureStorage()
            storage?.putInt("open_matrix", value)
        }

        val sharePageOpenedTimes: Int
            get() {
                ensureStorage()
                // This local val shadows the companion's storage field, so the read goes through
                // defaultStorage.
                val storage = defaultStorage!!
                return storage.getInt("key_share_page_opened_times", 0)
            }

        /**
         * Reads through defaultStorage and writes through storage, which are the same object, so
         * each call raises the count by one (0 becomes 1 on the first call). The !! throws before
         * any write if no store is open.
         */
        fun incrementSharePageOpenedTimes() {
            ensureStorage()
            val defaultStorage = defaultStorage!!
            val times = defaultStorage.getInt("key_share_page_opened_times", 0)
            storage?.putInt("key_share_page_opened_times", times + 1)
        }

        val insLink: String?
            get() {
                ensureStorage()
                return storage?.getString("ins_link")
            }

        /**
         * A null argument returns without writing, so passing null never clears a stored link.
         */
        fun setInsLink(insLink: String?) {
            if (insLink == null) {
                return
            }
            ensureStorage()
            storage?.putString("ins_link", insLink)
        }

        /**
         * True while a non-empty link is stored and differs from the followed one. Example: link A
         * with nothing followed gives true; saveInsFollowed then stores A as followed, giving
         * false; setInsLink(B) makes it true again.
         */
        fun shouldFollowIns(): Boolean {
            ensureStorage()
            // The property is read once into a local, so the log line and the result see the same
            // value.
            val insLink = insLink
            val followedLink = storage?.getString("followed_ins")
            LogUtil.debug("SocialLink", "shouldFollowedIns: insLink = $insLink, followedLink = $followedLink")
            return !insLink.isNullOrEmpty() && insLink != followedLink
        }

        fun saveInsFollowed() {
            ensureStorage()
            // With no link stored, nothing is written and the followed value stays as it was.
            val insLink = insLink ?: return
            storage?.putString("followed_ins", insLink)
        }

        val tiktokLink: String?
            get() {
                ensureStorage()
                return storage?.getString("tiktok_link")
            }

        /**
         * Null is ignored here too, so a stored TikTok link can only be replaced by another
         * non-null string.
         */
        fun setTiktokLink(tiktokLink: String?) {
            if (tiktokLink == null) {
                return
            }
            ensureStorage()
            storage?.putString("tiktok_link", tiktokLink)
        }

        val tiktokSns: String?
            get() {
                ensureStorage()
                return storage?.getString("tiktok_sns")
            }

        /**
         * Null is ignored, so a stored value can only be replaced by another non-null string.
         */
        fun setTiktokSns(tiktokSns: String?) {
            if (tiktokSns == null) {
                return
            }
            ensureStorage()
            storage?.putString("tiktok_sns", tiktokSns)
        }

        /**
         * Same rule as shouldFollowIns, compared against the separate followed_tiktok key.
         */
        fun shouldFollowTiktok(): Boolean {
            ensureStorage()
            val tiktokLink = this.tiktokLink
            val followedLink = storage?.getString("followed_tiktok")
            LogUtil.debug("SocialLink", "shouldFollowedTiktok: tiktokLink = $tiktokLink, followedLink = $followedLink")
            return !tiktokLink.isNullOrEmpty() && tiktokLink != followedLink
        }

        fun saveTiktokFollowed() {
            ensureStorage()
            // Nothing is stored when no TikTok link exists yet.
            val tiktokLink = this.tiktokLink ?: return
            storage?.putString("followed_tiktok", tiktokLink)
        }

        fun setHistorySearch(history: String) {
            ensureStorage()
            // Written through defaultStorage.
            defaultStorage!!.putString("history_search", history)
        }

        /**
         * Each cache's data and its time are stored under separate keys as plain strings, and each
         * setter writes only its own key.
         */
        fun setAiToolCacheDataHome(jsonStr: String) {
            ensureStorage()
            storage?.putString("ai_tool_cache_data_home", jsonStr)
        }

        fun setAiToolCacheDataTime(jsonStr: String) {
            ensureStorage()
            storage?.putString("ai_tool_cache_data_time", jsonStr)
        }

        fun setRefToVideoStyleCacheData(jsonStr: String) {
            ensureStorage()
            storage?.putString("ref_to_video_style_cache_data", jsonStr)
        }

        fun setRefToVideoStyleCacheTime(jsonStr: String) {
            ensureStorage()
            storage?.putString("ref_to_video_style_cache_time", jsonStr)
        }

        fun setRefToImageStyleCacheData(jsonStr: String) {
            ensureStorage()
            storage?.putString("ref_to_image_style_cache_data", jsonStr)
        }

        fun setRefToImageStyleCacheTime(jsonStr: String) {
            ensureStorage()
            storage?.putString("ref_to_image_style_cache_time", jsonStr)
        }

        val aiToolCacheDataHome: String
            get() {
                ensureStorage()
                // The getters below return "" both for an absent key and when no store is open.
                return storage?.getString("ai_tool_cache_data_home", "") ?: ""
            }

        val aiToolCacheDataTime: String
            get() {
                ensureStorage()
                return storage?.getString("ai_tool_cache_data_time", "") ?: ""
            }

        val refToVideoStyleCacheData: String
            get() {
                ensureStorage()
                return storage?.getString("ref_to_video_style_cache_data", "") ?: ""
            }

        val refToVideoStyleCacheTime: String
            get() {
                ensureStorage()
                return storage?.getString("ref_to_video_style_cache_time", "") ?: ""
            }

        val refToImageStyleCacheData: String
            get() {
                ensureStorage()
                return storage?.getString("ref_to_image_style_cache_data", "") ?: ""
            }

        val refToImageStyleCacheTime: String
            get() {
                ensureStorage()
                return storage?.getString("ref_to_image_style_cache_time", "") ?: ""
            }

        val isHomeTemplatesRecommendHelpShown: Boolean
            get() {
                ensureStorage()
                return storage?.getBoolean("KEY_home_templates_recommend_help_shown", false) ?: false
            }

        fun setHomeTemplatesRecommendHelpShown(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("KEY_home_templates_recommend_help_shown", value)
        }

        fun getHomeTemplatesRecommendData(defaultValue: String): String? {
            ensureStorage()
            // Returns whatever the store gives for the key, with the caller's value as the
            // default.
            return defaultStorage!!.getString("KEY_home_templates_recommend_data", defaultValue)
        }

        fun setHomeTemplatesRecommendData(data: String) {
            ensureStorage()
            storage!!.putString("KEY_home_templates_recommend_data", data)
        }

        fun getHomeTemplatesRecommendShownDay(defaultValue: String): String? {
            ensureStorage()
            return defaultStorage!!.getString("KEY_home_templates_recommend_shown_day", defaultValue)
        }

        fun setHomeTemplatesRecommendShownDay(data: String) {
            ensureStorage()
            storage!!.putString("KEY_home_templates_recommend_shown_day", data)
        }

        /**
         * Returns true at most once per 86,400,000 ms (24 h) window, and stamps the current time
         * when it does. The first call ever, with a stamp of 0, returns true. With no store open
         * it returns false. Asking the question uses up the window.
         */
        fun isLaunchSubsDue(): Boolean {
            ensureStorage()
            val currentTime = System.currentTimeMillis()
            // A local copy, so the null check and the read use one reference.
            val cachedStorage = storage
            if (cachedStorage != null &&
                currentTime - cachedStorage.getLong("key_launch_subs_value", 0L) > 1L * 24 * 60 * 60 * 1000
            ) {
                storage?.putLong("key_launch_subs_value", currentTime)
                return true
            }
            return false
        }

        val appUpdateRequestTime: Long
            get() {
                ensureStorage()
                // Both the time and the data below go through defaultStorage on read and write.
                return defaultStorage!!.getLong("app_update_request_time", 0L)
            }

        fun setAppUpdateRequestTime(value: Long) {
            ensureStorage()
            defaultStorage!!.putLong("app_update_request_time", value)
        }

        val appUpdateRequestData: String?
            get() {
                ensureStorage()
                return defaultStorage!!.getString("app_update_request_data")
            }

        fun setAppUpdateRequestData(data: String) {
            ensureStorage()
            defaultStorage!!.putString("app_update_request_data", data)
        }

        val aiPhotoMaxDailyTimes: Int
            get() {
                ensureStorage()
                // 30 when no limit has been stored.
                return defaultStorage!!.getInt("KEY_ai_photo_max_daily_times", 30)
            }

        fun setAiPhotoMaxDailyTimes(value: Int) {
            ensureStorage()
            storage!!.putInt("KEY_ai_photo_max_daily_times", value)
        }

        fun getDailyTimes(prefix: String): Int {
            ensureStorage()
            // The key is "KEY_daily_times" followed directly by the prefix, with no separator, so
            // the prefix "hug" gives "KEY_daily_timeshug". setDailyTimes builds the same key. 0
            // when absent.
            return defaultStorage!!.getInt("KEY_daily_times$prefix", 0)
        }

        fun setDailyTimes(prefix: String, times: Int) {
            ensureStorage()
            storage!!.putInt("KEY_daily_times$prefix", times)
        }

        val weekAndMonthSubscribeClose: Int
            get() {
                ensureStorage()
                // 0 when absent. The setter writes through storage?., so it writes nothing if no
                // store is open.
                return defaultStorage!!.getInt("week_and_month_subscribe_close", 0)
            }

        fun setWeekAndMonthSubscribeClose(value: Int) {
            ensureStorage()
            storage?.putInt("week_and_month_subscribe_close", value)
        }

        fun getLanguageCode(languageCode: String): String {
            ensureStorage()
            // Returns the argument both when the key is absent and when the store yields null. The
            // config and name getters below follow the same rule.
            return defaultStorage!!.getString("language_code", languageCode) ?: languageCode
        }

        fun setLanguageCode(languageCode: String) {
            ensureStorage()
            storage!!.putString("language_code", languageCode)
        }

        fun getLanguageConfig(languageConfig: String): String {
            ensureStorage()
            return defaultStorage!!.getString("language_config", languageConfig) ?: languageConfig
        }

        fun setLanguageConfig(languageConfig: String) {
            ensureStorage()
            storage!!.putString("language_config", languageConfig)
        }

        fun getLanguageName(languageName: String): String {
            ensureStorage()
            return defaultStorage!!.getString("language_name", languageName) ?: languageName
        }

        fun setLanguageName(languageName: String) {
            ensureStorage()
            storage!!.putString("language_name", languageName)
        }

        fun getBidRvTemplateNum(): Int {
            ensureStorage()
            // 1 when absent. Unlike the ?: readers, the !! throws NullPointerException when no
            // store is open.
            return storage?.getInt("bid_rv_template_num", 1)!!
        }

        fun setBidRvTemplateNum(num: Int) {
            ensureStorage()
            storage?.putInt("bid_rv_template_num", num)
        }

        fun isSalesPromotionOpened(): Boolean {
            ensureStorage()
            // Both sides of this flag go through defaultStorage.
            return defaultStorage!!.getBoolean("is_sales_promotion_opened", false)
        }

        fun setSalesPromotionOpened(value: Boolean) {
            ensureStorage()
            defaultStorage!!.putBoolean("is_sales_promotion_opened", value)
        }

        fun getFirstOpenTime(defaultValue: Long): Long {
            ensureStorage()
            // getFirstLaunchTime forwards here, and setFirstLaunchTime writes the same key.
            return defaultStorage!!.getLong("first_open_time", defaultValue)
        }

        fun setFirstOpenTime(value: Long) {
            ensureStorage()
            storage!!.putLong("first_open_time", value)
        }

        fun setAdRefreshMrecTime(value: Long) {
            ensureStorage()
            // Each ad timing below is written through storage and read through defaultStorage with
            // a default from the caller, so the value seen before any write depends on the call
            // site.
            storage!!.putLong("KEY_AD_REFRESH_MREC_TIME", value)
        }

        fun getAdRefreshMrecTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_AD_REFRESH_MREC_TIME", defaultValue)
        }

        fun setAdWaitLoadingTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_AD_WAIT_LOADING_TIME", value)
        }

        fun getAdWaitLoadingTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_AD_WAIT_LOADING_TIME", defaultValue)
        }

        fun setNotificationAskDialogTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_NOTIFICATION_ASK_DIALOG_TIME", value)
        }

        fun getNotificationAskDialogTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_NOTIFICATION_ASK_DIALOG_TIME", defaultValue)
        }

        fun setAdSceneBlockTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_AD_SCENE_BLOCK_TIME", value)
        }

        fun getAdSceneBlockTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_AD_SCENE_BLOCK_TIME", defaultValue)
        }

        fun setAdSceneBlockTouchList(list: String) {
            ensureStorage()
            storage!!.putString("KEY_AD_SCENE_BLOCK_TOUCH_LIST", list)
        }

        fun getAdSceneBlockTouchList(defaultValue: String): String? {
            ensureStorage()
            return defaultStorage!!.getString("KEY_AD_SCENE_BLOCK_TOUCH_LIST", defaultValue)
        }

        fun setSplashGuideAdAbTest(value: Int) {
            ensureStorage()
            // The Int is turned into a Boolean before storing: only 1 stores true, and 0 or 2
            // store false.
            storage!!.putBoolean("KEY_SPLASH_GUIDE_AD_AB_TES", value == 1)
        }

        fun isSplashGuideAdAbTest(): Boolean {
            ensureStorage()
            return defaultStorage!!.getBoolean("KEY_SPLASH_GUIDE_AD_AB_TES", false)
        }

        /** The guide content the open-ad guide page showed last, so the next visit shows another. */
        fun getOpenGuideContentIndex(defaultValue: Int): Int {
            ensureStorage()
            return defaultStorage!!.getInt("KEY_OPEN_GUIDE_CONTENT_INDEX", defaultValue)
        }

        fun setOpenGuideContentIndex(value: Int) {
            ensureStorage()
            storage!!.putInt("KEY_OPEN_GUIDE_CONTENT_INDEX", value)
        }

        fun setSplashGuideSwitch(value: Boolean) {
            ensureStorage()
            storage!!.putBoolean("KEY_SPLASH_GUIDE_SWITCH", value)
        }

        fun isSplashGuideSwitch(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            // True unless the caller passes otherwise, until a value is stored.
            return defaultStorage!!.getBoolean("KEY_SPLASH_GUIDE_SWITCH", defaultValue)
        }

        fun setAiPhotographAdRefreshMrecTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_AI_PHOTOGRAPH_AD_REFRESH_MREC_TIME", value)
        }

        fun getAiPhotographAdRefreshMrecTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_AI_PHOTOGRAPH_AD_REFRESH_MREC_TIME", defaultValue)
        }

        fun setAiPhotographAdWaitLoadingTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_AI_PHOTOGRAPH_AD_WAIT_LOADING_TIME", value)
        }

        fun getAiPhotographAdWaitLoadingTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_AI_PHOTOGRAPH_AD_WAIT_LOADING_TIME", defaultValue)
        }

        fun setCustomAivideoAdRefreshMrecTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_CUSTOM_AIVIDEO_AD_REFRESH_MREC_TIME", value)
        }

        fun getCustomAivideoAdRefreshMrecTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_CUSTOM_AIVIDEO_AD_REFRESH_MREC_TIME", defaultValue)
        }

        fun setCustomAivideoAdWaitLoadingTime(value: Long) {
            ensureStorage()
            storage!!.putLong("KEY_CUSTOM_AIVIDEO_AD_WAIT_LOADING_TIME", value)
        }

        fun getCustomAivideoAdWaitLoadingTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("KEY_CUSTOM_AIVIDEO_AD_WAIT_LOADING_TIME", defaultValue)
        }

        fun isFirstOpenTimeLocalizedCoding(defaultValue: Boolean): Boolean {
            ensureStorage()
            // The caller supplies the default.
            return defaultStorage!!.getBoolean("first_open_time_localized_coding", defaultValue)
        }

        fun setFirstOpenTimeLocalizedCoding(value: Boolean) {
            ensureStorage()
            storage!!.putBoolean("first_open_time_localized_coding", value)
        }

        val appRemoteHost: String
            get() {
                ensureStorage()
                // "" when absent or when no store is open. getRemoteHost forwards here.
                return storage?.getString("app_remote_host", "") ?: ""
            }

        fun setAppRemoteHost(remoteHost: String) {
            ensureStorage()
            storage?.putString("app_remote_host", remoteHost)
        }

        fun setDeeplinkResId(resId: String) {
            ensureStorage()
            // Written through defaultStorage and read back with the caller's default.
            defaultStorage!!.putString("deeplink_resid", resId)
        }

        fun getDeeplinkResId(defaultValue: String): String? {
            ensureStorage()
            return defaultStorage!!.getString("deeplink_resid", defaultValue)
        }

        val isDeeplinkResIdInRecommend: Boolean
            get() {
                ensureStorage()
                return storage?.getBoolean("deeplink_resid_in_recommend", false) ?: false
            }

        fun setDeeplinkResIdInRecommend(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("deeplink_resid_in_recommend", value)
        }

        fun getDeeplinkTime(defaultValue: Long): Long {
            ensureStorage()
            return defaultStorage!!.getLong("deeplink_time", defaultValue)
        }

        fun setDeeplinkTime(value: Long) {
            ensureStorage()
            defaultStorage!!.putLong("deeplink_time", value)
        }

        /**
         * The version code is kept as a string, and the argument is returned when nothing is
         * stored.
         */
        fun getVersionCode(defaultCode: String): String {
            ensureStorage()
            return defaultStorage!!.getString("version_code", defaultCode) ?: defaultCode
        }

        fun setVersionCode(versionCode: String) {
            ensureStorage()
            storage!!.putString("version_code", versionCode)
        }

        fun getAiPhotoTemplatesRefreshedVersionCode(defaultValue: Long): Long {
            ensureStorage()
            // Kept as a Long under its own key, separate from the string read by getVersionCode.
            return defaultStorage!!
                .getLong("ai_photo_templates_refreshed_version_code", defaultValue)
        }

        fun setAiPhotoTemplatesRefreshedVersionCode(value: Long) {
            ensureStorage()
            storage!!.putLong("ai_photo_templates_refreshed_version_code", value)
        }

        fun isShowTemplateName(defaultValue: Boolean = false): Boolean {
            ensureStorage()
            return defaultStorage!!.getBoolean("key_show_template_name", defaultValue)
        }

        fun setShowTemplateName(value: Boolean) {
            ensureStorage()
            storage!!.putBoolean("key_show_template_name", value)
        }

        /**
         * Skips ensureStorage and uses StorageFactory.getDefault() directly. When StorageConfig
         * chose "app_config", this bean therefore lives in a different store from the other
         * settings. It is stored as a Parcelable of DiversionFilmoraBean.
         */
        val diversionFilmoraBean: DiversionFilmoraBean?
            get() {
                return StorageFactory.getDefault().getParcelable(
                    "key_switch_filmora_switch",
                    DiversionFilmoraBean::class.java
                )
            }

        /**
         * Writes to the same default store the getter reads.
         */
        fun setDiversionFilmoraBean(bean: DiversionFilmoraBean) {
            StorageFactory.getDefault().putParcelable("key_switch_filmora_switch", bean)
        }

        /**
         * Unlike setInsLink, a null argument is passed on to putString rather than ignored.
         */
        fun setFilmoraGoDiversion(value: String?) {
            ensureStorage()
            storage?.putString("Filmora_go_diversion", value)
        }

        /**
         * 判断是否需要启动多进程（每 3 天触发一次）
         * @return true 需要，false 不需要
         */
        fun checkMultiProcessEnable(): Boolean {
            ensureStorage()
            // Reads through storage with !!, so it throws if no store is open.
            val multiProcessEnableTime =
                storage!!.getLong(KEY_MULTI_PROCESS_ENABLE, 0)
            // The interval is 3 × 86,400,000 = 259,200,000 ms. With no stamp stored, the first
            // call returns true. The stored stamp comes from a second clock read, a moment after
            // the one used in the comparison.
            if ((System.currentTimeMillis() - multiProcessEnableTime) > 3 * 24 * 60 * 60 * 1000L) {
                storage!!.putLong(
                    KEY_MULTI_PROCESS_ENABLE,
                    System.currentTimeMillis()
                )
                return true
            }
            return false
        }

        fun getRequestFilterTime(): Long {
            ensureStorage()
            // 0 when absent. getFilterCacheTime and setFilterCacheTime forward to this pair.
            return defaultStorage!!.getLong("request_filter_time", 0L)
        }

        fun setRequestFilterTime(value: Long) {
            ensureStorage()
            storage?.putLong("request_filter_time", value)
        }

        fun setSaveCountForThisVersion(saveCount: Int) {
            ensureStorage()
            // The save, show and open counts below each have their own key, and getters take the
            // caller's default.
            storage!!.putInt("save_count_for_this_version", saveCount)
        }

        fun setShowCountForThisVersion(showCount: Int) {
            ensureStorage()
            storage!!.putInt("show_count_for_this_version", showCount)
        }

        fun getShowCountForThisVersion(defaultValue:Int): Int {
            ensureStorage()
            return defaultStorage!!.getInt("show_count_for_this_version", defaultValue)
        }

        fun setOpenCountForThisVersion(openCount: Int) {
            ensureStorage()
            storage!!.putInt("open_count_for_this_version", openCount)
        }

        fun getOpenCountForThisVersion(defaultValue:Int): Int {
            ensureStorage()
            return defaultStorage!!.getInt("open_count_for_this_version", defaultValue)
        }

        fun setShareNotFirst() {
            ensureStorage()
            storage!!.putBoolean("is_share_first", false)
        }

        fun isShareFirst(): Boolean {
            ensureStorage()
            // True until setShareNotFirst stores false. No method here stores true again.
            return defaultStorage!!.getBoolean("is_share_first", true)
        }

        fun getShareCount(defaultValue:Int): Int {
            ensureStorage()
            return defaultStorage!!.getInt("share_count", defaultValue)
        }

        fun setShareCount(count:Int) {
            ensureStorage()
            storage!!.putInt("share_count", count)
        }

        fun getCountCount(defaultValue:Int): Int {
            ensureStorage()
            // The caller supplies the default.
            return defaultStorage!!.getInt("count_count", defaultValue)
        }

        fun setCountCount(count:Int) {
            ensureStorage()
            storage!!.putInt("count_count", count)
        }

        fun getRoopAdCount(): Int {
            ensureStorage()
            // -1 when absent, which keeps "never set" apart from a stored 0. The raw count below
            // uses the same rule.
            return defaultStorage!!.getInt("roop_ad_count", -1)
        }

        fun getRoopAdRawCount(): Int {
            ensureStorage()
            return defaultStorage!!.getInt("roop_ad_raw_count", -1)
        }
        /**更新 roop_ad_count，init 为 true 时同时更新 roop_ad_raw_count
         */
        fun setRoopAdCount(count: Int,init:Boolean=false) {
            ensureStorage()
            storage?.putInt("roop_ad_count", count)
            // With init, the raw count is written too. For example, setRoopAdCount(5, true) and
            // then setRoopAdCount(4) leaves the count at 4 and the raw count at 5.
            if(init) storage?.putInt("roop_ad_raw_count",count)
        }

        fun setSpeedCountTime(time: Int) {
            ensureStorage()
            storage?.putInt("speed_count_time", time)
        }

        fun setSpeedShowTime(time: Int) {
            ensureStorage()
            storage?.putInt("speed_show_time", time)
        }

        fun setAdSaveChoose(isChoose: Boolean) {
            ensureStorage()
            storage?.putBoolean("ad_save_choose", isChoose)
        }

        fun isAdSaveChoose(): Boolean {
            ensureStorage()
            // True when absent or when no store is open. The edit flag below has the same default.
            return storage?.getBoolean("ad_save_choose", true) ?: true
        }

        fun setAdEditChoose(isChoose: Boolean) {
            ensureStorage()
            storage?.putBoolean("ad_edit_choose", isChoose)
        }

        fun isAdEditChoose(): Boolean {
            ensureStorage()
            return storage?.getBoolean("ad_edit_choose", true) ?: true
        }

        fun isLaunchInitData(): Boolean {
            ensureStorage()
            // False until setLaunchInitData(true) is stored.
            return storage?.getBoolean("key_launch_init_data", false) ?: false
        }

        fun setLaunchInitData(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_launch_init_data", value)
        }

        fun isRecentTipDialog(): Boolean {
            ensureStorage()
            // True until setRecentTipDialog(false) is stored.
            return storage?.getBoolean("key_recent_tip_dialog", true) ?: true
        }

        fun setRecentTipDialog(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_recent_tip_dialog", value)
        }

        fun setJsonSaveRecent(jsonString: String) {
            ensureStorage()
            storage?.putString("json_save_recent", jsonString)
        }

        fun getJsonSaveRecent(): String? {
            ensureStorage()
            // "" when absent. With no store open the ?. yields null, so the result is nullable.
            // The JSON getters below behave the same.
            return storage?.getString("json_save_recent", "")
        }

        fun setJsonSaveDislike(jsonString: String) {
            ensureStorage()
            storage?.putString("json_save_dislike", jsonString)
        }

        fun getJsonSaveDislike(): String? {
            ensureStorage()
            return storage?.getString("json_save_dislike", "")
        }

        /**保存返回弹框是否弹出
         */
        fun isSaveBootPopup(): Boolean {
            ensureStorage()
            // Reads with !! while the setter uses ?., so with no store open this getter throws and
            // the setter does nothing.
            return storage!!.getBoolean("save_boot_popup", false)
        }

        /**保存返回弹框是否弹出
         * @param value
         */
        fun setSaveBootPopup(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("save_boot_popup", value)
        }

        fun setJsonSaveRoopImages(jsonString: String) {
            ensureStorage()
            storage?.putString("json_save_roop_images", jsonString)
        }

        fun getJsonSaveRoopImages(): String? {
            ensureStorage()
            return storage?.getString("json_save_roop_images", "")
        }

        // 测试下载链接
        fun setTestDownloadUrl(url:String?) {
            ensureStorage()
            // A null url is passed through to putString rather than ignored.
            storage?.putString("test_download_url", url)
        }

        fun getTestDownloadUrl(): String? {
            ensureStorage()
            return storage?.getString("test_download_url")
        }

        fun isPackageLoadFailedUpload(): Boolean {
            ensureStorage()
            // False when absent or when no store is open.
            return storage?.getBoolean("package_load_failed_upload", false) ?: false
        }

        fun setPackageLoadFailedUpload(packageLoadFailedUpload: Boolean) {
            ensureStorage()
            storage?.putBoolean("package_load_failed_upload", packageLoadFailedUpload)
        }

        fun setOpenAdLastShownImage(position: Int) {
            ensureStorage()
            // Written through storage and read through defaultStorage with the caller's default.
            storage?.putInt("key_open_ad_last_shown_image", position)
        }

        fun getOpenAdLastShownImage(defaultValue: Int): Int {
            ensureStorage()
            return defaultStorage!!.getInt("key_open_ad_last_shown_image", defaultValue)
        }

        fun getAiVideoHugMaxDailyTimes(): Int {
            ensureStorage()
            // 3 when absent. It is kept separate from the custom hug limit below, which has its
            // own key and the same default.
            return defaultStorage!!.getInt("KEY_ai_video_hug_max_daily_times", 3)
        }

        fun setAiVideoHugMaxDailyTimes(value: Int) {
            ensureStorage()
            storage!!.putInt("KEY_ai_video_hug_max_daily_times", value)
        }

        fun getCustomAiVideoHugMaxDailyTimes(): Int {
            ensureStorage()
            return defaultStorage!!.getInt("KEY_custom_ai_video_hug_max_daily_times", 3)
        }

        fun setCustomAiVideoHugMaxDailyTimes(value: Int) {
            ensureStorage()
            storage!!.putInt("KEY_custom_ai_video_hug_max_daily_times", value)
        }

        fun setFirstOpenHome(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("is_first_open_home", value)
        }

        fun setAigcCreationAction(action: Int) {
            ensureStorage()
            storage?.putInt("key_aigc_creation_action", action)
        }

        fun setH5AdLink(s: String?) {
            // A null argument returns without writing, so a stored link is never cleared this way.
            if (s == null) {
                return
            }
            ensureStorage()
            storage?.putString("h5_ad_link", s)
        }

        val isLegalToast: Boolean
            get() {
                ensureStorage()
                // True when absent or when no store is open. The legal check flag below has the
                // same rule.
                return storage?.getBoolean("key_LEGAL_TOAST", true) ?: true
            }

        fun setLegalToast(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_LEGAL_TOAST", value)
        }

        val isLegalCheck: Boolean
            get() {
                ensureStorage()
                return storage?.getBoolean("key_LEGAL_CHECK", true) ?: true
            }

        fun setLegalCheck(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_LEGAL_CHECK", value)
        }
        val isDefaultGroupFixed: Boolean
            get() {
                ensureStorage()
                // True when absent or when no store is open.
                return storage?.getBoolean("key_default_group_fixed", true) ?: true
            }

        fun setDefaultGroupFixed(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_default_group_fixed", value)
        }

        val isShowEffectGuide: Boolean
            get() {
                ensureStorage()
                return storage?.getBoolean("show_effect_guide", true) ?: false
            }

        fun setShowEffectGuide(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("show_effect_guide", value)
        }

        fun isShowSubscribeExportDialog(): Boolean {
            ensureStorage()
            // Reads through storage with !!, so it throws if no store is open, while the setter
            // below writes through storage?.
            return storage!!.getBoolean("show_subscribe_export_dialog", true)
        }

        fun setShowSubscribeExportDialog(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("show_subscribe_export_dialog", value)
        }

        fun isNeedDelaySubscribeTemplate(): Boolean {
            ensureStorage()
            // False when absent. The !! throws if no store is open.
            return storage!!.getBoolean("need_delay_subscribe_template", false)
        }

        fun setNeedDelaySubscribeTemplate(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("need_delay_subscribe_template", value)
        }

        /**
         * True when the stored is_vip flag is true, with defaultVip used only when the key is
         * absent, or when DebugAssemblyUtils.isDebugVip() returns true. shouldShowSubscriptionPage
         * and all the VIP aliases below go through here.
         */
        fun isVipOrDebug(defaultVip:Boolean): Boolean {
            ensureStorage()
            val vip = defaultStorage!!.getBoolean("is_vip", defaultVip)
            return vip || DebugAssemblyUtils.isDebugVip()
        }

        fun isGiftboxSubscribeDialogShown(): Boolean {
            ensureStorage()
            // False when absent or when no store is open.
            return storage?.getBoolean("key_giftbox_Subscribe_dialog_shown", false)
                ?: false
        }

        fun setGiftboxSubscribeDialogShown(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_giftbox_Subscribe_dialog_shown", value)
        }

        fun enableFaceRelateTemplateTag() {
            ensureStorage()
            // Stores the string "1", not a Boolean.
            storage?.putString("key_use_face_relate_template_tag", "1")!!
        }

        fun getAppConfigStorage(): KeyValueStorage? {
            ensureStorage()
            // Gives callers the store this companion uses, after making sure it is open. Writes
            // through it land under the same keys read here.
            return defaultStorage
        }

        fun setGoogleDynamicFloor(value: Double) {
            ensureStorage()
            storage?.putDouble("google_dynamic_floor", value)
        }

        fun getGoogleDynamicFloor(): Double {
            ensureStorage()
            // 0.01 when absent. The !! throws if no store is open.
            return storage?.getDouble("google_dynamic_floor", 0.01)!!
        }

        /** The companion itself, for callers that reach these settings as AppSettings2.settings. */
        @JvmField
        val settings: Companion = this

        // Other names the callers use for members above.
        fun isVip(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        /**
         * These seven aliases pass the caller's fallback straight through and answer exactly as
         * isVipOrDebug does. hasVipTemplateAccess passes false.
         */
        fun isVipUser(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        fun isSubscribed(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        fun isAdFree(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        fun isAdRemoved(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        fun isAdDisabled(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        fun shouldSkipRewardAd(defaultVip: Boolean): Boolean = isVipOrDebug(defaultVip)
        /** VIP templates are open to VIP users only; others use their daily free times or subscribe. */
        fun hasVipTemplateAccess(): Boolean = isVipOrDebug(false)

        /** True until the template detail has been opened once. */
        fun isFirstDetailEnter(): Boolean {
            ensureStorage()
            // True when absent, so callers see a first entry until setFirstDetailEnter(false) is
            // stored.
            return defaultStorage!!.getBoolean("key_first_detail_enter", true)
        }

        fun setFirstDetailEnter(value: Boolean) {
            ensureStorage()
            storage!!.putBoolean("key_first_detail_enter", value)
        }
        /**
         * Both the country code and the user region come from getChannelName, that is from
         * CountryCodeManager and not from the store.
         */
        fun getCountryCode(appContext: Context): String = getChannelName(appContext)
        fun getUserRegion(appContext: Context): String = getChannelName(appContext)
        fun getRemoteHost(): String = appRemoteHost
        fun getFirstLaunchTime(defaultValue: Long): Long = getFirstOpenTime(defaultValue)
        fun setFirstLaunchTime(value: Long) = setFirstOpenTime(value)
        /**
         * Returns the A/B test group, not the test name.
         */
        fun getAbTest(): String = getAbTestGroup()
        fun setKeyAiVideoHugMaxDailyTimes(value: Int) = setAiVideoHugMaxDailyTimes(value)
        fun getFilterCacheTime(): Long = getRequestFilterTime()
        fun setFilterCacheTime(value: Long) = setRequestFilterTime(value)
        /**
         * Forwards to the isAiWatermark property.
         */
        fun isAiWatermarkEnabled(): Boolean = isAiWatermark
        fun getDislikeJson(): String? = getJsonSaveDislike()
        /**
         * Forwards to the update data and time, which are read and written through defaultStorage.
         */
        fun getUpdateInformation(): String? = appUpdateRequestData
        fun setUpdateInformation(data: String) = setAppUpdateRequestData(data)
        fun getLastRequestVersionTime(): Long = appUpdateRequestTime
        fun setLastRequestVersionTime(value: Long) = setAppUpdateRequestTime(value)

        /** Reads any string setting by its key. */
        fun getString(key: String, defaultValue: String): String {
            ensureStorage()
            // defaultValue is returned both for an absent key and when no store is open. The key
            // is free-form, so it can read any string setting above.
            return storage?.getString(key, defaultValue) ?: defaultValue
        }

        fun getCachedAiToolList(): String? {
            ensureStorage()
            // No default is passed, so an absent key returns whatever the store's one-argument
            // getString gives.
            return storage?.getString("cached_ai_tool_list_data")
        }

        fun isReplaceDisabled(defaultValue: Boolean): Boolean {
            ensureStorage()
            // The caller's default covers both an absent key and no open store. The next two
            // readers follow the same rule.
            return storage?.getBoolean("key_replace_disabled", defaultValue) ?: defaultValue
        }

        fun isNewPermissionFlow(defaultValue: Boolean): Boolean {
            ensureStorage()
            return storage?.getBoolean("key_new_permission_flow", defaultValue) ?: defaultValue
        }

        fun priceChanged(defaultValue: Boolean): Boolean {
            ensureStorage()
            return storage?.getBoolean("key_price_changed", defaultValue) ?: defaultValue
        }

        /** The terms dialog shows until the user dismisses it once. */
        fun isShowTermsDialog(): Boolean {
            ensureStorage()
            // True when absent or when no store is open.
            return storage?.getBoolean("key_show_terms_dialog", true) ?: true
        }

        fun setShowTermsDialog(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_show_terms_dialog", value)
        }

        fun getFacePermissionState(): Boolean {
            ensureStorage()
            // False when absent or when no store is open.
            return storage?.getBoolean("key_face_permission_state", false) ?: false
        }

        fun setFacePermissionState(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_face_permission_state", value)
        }

        fun getSubscribeType(defaultValue: Int): Int {
            ensureStorage()
            // The caller's default covers an absent key or no open store. The promotion count
            // getter below works the same way.
            return storage?.getInt("key_subscribe_type", defaultValue) ?: defaultValue
        }

        fun getPromotionShowCount(defaultValue: Int): Int {
            ensureStorage()
            return storage?.getInt("key_promotion_show_count", defaultValue) ?: defaultValue
        }

        fun setPromotionShowCount(value: Int) {
            ensureStorage()
            storage?.putInt("key_promotion_show_count", value)
        }

        fun getGiftBoxShowTime(defaultValue: Long): Long {
            ensureStorage()
            // The caller's default covers an absent key or no open store.
            return storage?.getLong("key_gift_box_show_time", defaultValue) ?: defaultValue
        }

        /** The ref-to-image guide shows by itself once. */
        fun needShowRefGuide(): Boolean {
            ensureStorage()
            // True when absent or when no store is open.
            return storage?.getBoolean("key_need_show_ref_guide", true) ?: true
        }

        fun setNeedShowRefGuide(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_need_show_ref_guide", value)
        }

        /** Set at every application start; true once the launch flow has run in this process. */
        fun setLaunchFlag(value: Boolean) {
            ensureStorage()
            storage?.putBoolean("key_launch_flag", value)
        }

        /** The "new" tip on the face-swap entry shows until the user has seen it. */
        fun isFaceNewTipShow(): Boolean {
            ensureStorage()
            // True until clearFaceNewTip stores false, and also true when no store is open.
            return storage?.getBoolean("key_face_new_tip", true) ?: true
        }

        fun clearFaceNewTip() {
            ensureStorage()
            storage?.putBoolean("key_face_new_tip", false)
        }
    }

    /**
     * The JVM creates this object's instance the first time it is used, and the private
     * constructor is reachable from here because the object is nested in the class.
     */
    private object SingletonHolder {
        val instance: AppSettings2 = AppSettings2()
    }
}
