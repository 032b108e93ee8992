/*
 * Fetches Firebase Remote Config with a 24-hour minimum interval, copies its values into
 * AppSettings2, and then configures the tracking SDKs. fetchRemoteConfig attaches three listeners
 * to the fetch task. The completion listener writes one set of keys when the network is up. The
 * success listener writes a second set and decides the ad platform flag. The failure listener sets
 * up trackers with that flag off. The private parse methods turn JSON strings read by the success
 * listener into ad timing values. setupTrackers then configures tracking, and
 * replaceAdjustExecutor swaps a private executor inside the Adjust SDK through reflection.
 */
package com.cydelor.base.utils

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.ActivityHandler
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustInstance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.cydelor.base.AppSettings2
import com.cydelor.base.UniversalTrackerConfig
import com.cydelor.base.adscene.FBDeepLinkTool
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.parseDoubleOrDefault
import com.cydelor.base.util.parseIntOrDefault
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.common.utils.NetworkUtils
import org.json.JSONException
import org.json.JSONObject
import video.VideoPathUtils
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit

class FirebaseRemoteConfigUtil {

    /**
     * An empty string or malformed JSON leaves the stored times untouched. A missing key writes 0.
     */
    private fun parseAiPhotoLoadingConfig(value: String) {
        if (value.isNotEmpty()) {
            val loadingTaskConfig = try { JSONObject(value) } catch (e: JSONException) { e.printStackTrace(); return }
            LogUtil.i(TAG, "getAiPhotoLoadingTaskConfig: $loadingTaskConfig")
            val time1 = loadingTaskConfig.optLong("wait_loading_time", 0)
            AppSettings2.settings.setAiPhotographAdWaitLoadingTime(time1)
            LogUtil.i(TAG, "wait_loading_time: $time1")
            val time2 = loadingTaskConfig.optLong("refresh_merc_time", 0)
            AppSettings2.settings.setAiPhotographAdRefreshMrecTime(time2)
            LogUtil.i(TAG, "refresh_merc_time: $time2")
        }
    }

    /**
     * Same shape as parseAiPhotoLoadingConfig, but both times go to the custom AI video settings.
     * For example, '{"wait_loading_time":5000}' stores 5000 and 0.
     */
    private fun parseCustomAiVideoLoadingConfig(value: String) {
        if (value.isNotEmpty()) {
            val loadingTaskConfig = try { JSONObject(value) } catch (e: JSONException) { e.printStackTrace(); return }
            LogUtil.i(TAG, "loadingCustomAiVideoTaskConfig: $loadingTaskConfig")
            val time1 = loadingTaskConfig.optLong("wait_loading_time", 0)
            AppSettings2.settings.setCustomAivideoAdWaitLoadingTime(time1)
            LogUtil.i(TAG, "wait_loading_time: $time1")
            val time2 = loadingTaskConfig.optLong("refresh_merc_time", 0)
            AppSettings2.settings.setCustomAivideoAdRefreshMrecTime(time2)
            LogUtil.i(TAG, "refresh_merc_time: $time2")
        }
    }

    /**
     * Reads the same two keys again and stores them as the general loading-page ad times taken
     * from loading_adrefresh_time.
     */
    private fun parseLoadingConfig(value: String) {
        if (value.isNotEmpty()) {
            val loadingTaskConfig = try { JSONObject(value) } catch (e: JSONException) { e.printStackTrace(); return }
            LogUtil.i(TAG, "loadingTaskConfig: $loadingTaskConfig")
            val time1 = loadingTaskConfig.optLong("wait_loading_time", 0)
            AppSettings2.settings.setAdWaitLoadingTime(time1)
            LogUtil.i(TAG, "wait_loading_time: $time1")
            val time2 = loadingTaskConfig.optLong("refresh_merc_time", 0)
            AppSettings2.settings.setAdRefreshMrecTime(time2)
            LogUtil.i(TAG, "refresh_merc_time: $time2")
        }
    }

    /**
     * scene_block_time is read as a long, defaulting to 0. scene_block_touch is stored as raw
     * text; optString returns an empty string for an absent key, so an empty string is stored
     * then.
     */
    private fun parseAdSceneTouchConfig(value: String) {
        if (value.isNotEmpty()) {
            val loadingTaskConfig = try { JSONObject(value) } catch (e: JSONException) { e.printStackTrace(); return }
            LogUtil.i(TAG, "adSceneTouchConfig: $loadingTaskConfig")
            val time1 = loadingTaskConfig.optLong("scene_block_time", 0)
            AppSettings2.settings.setAdSceneBlockTime(time1)
            LogUtil.i(TAG, "scene_block_time: $time1")
            val list1 = loadingTaskConfig.optString("scene_block_touch")
            AppSettings2.settings.setAdSceneBlockTouchList(list1)
            LogUtil.i(TAG, "block_touch_list: $list1")
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: FirebaseRemoteConfigUtil? = null
        private const val TAG = "FirebaseRemoteConfig"

        /**
         * Creates the object on the first call and returns that same object on later calls.
         */
        fun getInstance(): FirebaseRemoteConfigUtil? {
            if (instance == null) {
                instance = FirebaseRemoteConfigUtil()
            }
            return instance
        }

    }

    @SuppressLint("Range")
    fun fetchRemoteConfig(context: Application) {
        // This catch covers only the synchronous setup. The listener bodies run later, when the
        // task finishes, and are outside it.
        try {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24)) // 安全时间，超过 24 小时才能重新获取最新的远程配置
                .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

            // Completion fires on failure as well as success. The keys read there therefore come
            // from whatever values are active at that point, freshly fetched or earlier ones.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        return@addOnCompleteListener
                    }

                    // An exception on any key stops the rest of this listener, but settings
                    // already written stay.
                    try {
                        val success = task.isSuccessful
                        val allValues = firebaseRemoteConfig.all
                        // This map only feeds the log line below. Each entry pairs the key with
                        // the value's string form.
                        val mapValue: MutableMap<String, Pair<String, String>> = LinkedHashMap(allValues.size)
                        for ((key, value) in allValues) {
                            mapValue[key] = Pair(key, value.asString())
                        }
                        LogUtil.i("FirebaseRemoteConfig", "fetch remoteConfig finish: success = $success,values = $mapValue")

                        // 解析配置渠道语言
                        val languageConfig = firebaseRemoteConfig.getString("language_choose")
                        // An empty language value keeps the stored one. The TikTok and Instagram
                        // links below are written even when empty.
                        if (!TextUtils.isEmpty(languageConfig)) AppSettings2.settings.setLanguageConfig(languageConfig)

                        // Writes the constant 2 on every completion, independent of any remote
                        // key.
                        AppSettings2.settings.setWeekAndMonthSubscribeClose(2)

                        val IAPSwitch = firebaseRemoteConfig.getString("IAP_switch")
                        Log.e("FirebaseRemoteConfig", "IAPSwitch : $IAPSwitch")
                        if (IAPSwitch != null) {
                            if (!TextUtils.isEmpty(IAPSwitch)) {
                                AppSettings2.settings.setIapSwitch(IAPSwitch.parseIntOrDefault())
                            }
                        }


                        val linkTiktok = firebaseRemoteConfig.getString("Tiktok_follow")
                        val snsTiktok = firebaseRemoteConfig.getString("tiktok_office")
                        AppSettings2.settings.setTiktokLink(linkTiktok)
                        AppSettings2.settings.setTiktokSns(snsTiktok)
                        val linkInstagram = firebaseRemoteConfig.getString("Instagram_follow")
                        AppSettings2.settings.setInsLink(linkInstagram)
                        // 1-1、矩阵 API Hook 开关
                        val openMatrix = firebaseRemoteConfig.getString("threadHookEnableTragetSDK")
                        AppSettings2.settings.setOpenMatrix(openMatrix.parseIntOrDefault())
                        val onPatrons = firebaseRemoteConfig.getString("patronsEnable")
                        // patronsEnable passes 1 as the fallback, while threadHookEnableTragetSDK
                        // uses the helper's own default.
                        AppSettings2.settings.setOpenPatrons(onPatrons.parseIntOrDefault(1))
                        // 2、开启“资源包下载失败上报“功能
                        val uploadSwitch = firebaseRemoteConfig.getBoolean("package_load_failed_upload")
                        AppSettings2.settings.setPackageLoadFailedUpload(uploadSwitch)

                        // 3、设置测试时下载地址
                        val testDomainName = firebaseRemoteConfig.getString("test_download_url")
                        AppSettings2.settings.setTestDownloadUrl(testDomainName)

                        // 4、Filmora客户端配置
                        val filmoraGoConfig = firebaseRemoteConfig.getString("diversion_lading_page")
                        AppSettings2.settings.setFilmoraGoDiversion(filmoraGoConfig)

                        // 5、设置轮播模板个数
                        val bidNum = firebaseRemoteConfig.getString("bid_rv_template_num")
                        AppSettings2.settings.setBidRvTemplateNum(bidNum.parseIntOrDefault(1))

                        // 推广挽留Pro页开关
                        val jumpProSwitch = firebaseRemoteConfig.getString("result_iap_popup")
                        // Only a parsed 1 turns this on; 0 is passed as the fallback.
                        AppSettings2.settings.setNeedDelaySubscribeTemplate(jumpProSwitch.parseIntOrDefault(0) == 1)

                        // 保存弹第三方回传开关 0:保存弹关闭; 1:保存弹打开
                        val boot_popup_switch = firebaseRemoteConfig.getString("save_boot_popup")
                        AppSettings2.settings.setSaveBootPopup(boot_popup_switch.parseIntOrDefault(0) == 1)

                        // 首页创作页支持'重新生成'多个功能
                        val reGenerateAction = firebaseRemoteConfig.getString("aigc_creation_generate_action")
                        AppSettings2.settings.setAigcCreationAction(reGenerateAction.parseIntOrDefault())

                        // 默认分组固定0，随机1
                        val defaultGroupFixed = firebaseRemoteConfig.getString("default_group_fixed").parseIntOrDefault()
                        LogUtil.e(TAG, "defaultGroupFixed:$defaultGroupFixed")
                        // The mapping is inverted: a parsed 0 stores true and any other number
                        // stores false. For example, "1" stores false.
                        AppSettings2.settings.setDefaultGroupFixed(defaultGroupFixed == 0)

                        // 默认切换广告价格
                        val googleDynamicFloor = firebaseRemoteConfig.getString("google_dynamic_floor").parseDoubleOrDefault(0.01)
                        // 0.01 is passed as the fallback floor.
                        AppSettings2.settings.setGoogleDynamicFloor(googleDynamicFloor)
                        LogUtil.e(TAG, "googleDynamicFloor:$googleDynamicFloor")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .addOnFailureListener {
                    // After a failed fetch, trackers are still set up with the ad platform flag
                    // off, so setupTrackers also runs UniversalTrackerConfig.initialize.
                    setupTrackers(context, false)
                }
                .addOnSuccessListener {
                    // 解析Filmora跳转模板参数
                    val diversionFilmora = firebaseRemoteConfig.getString("diversion_switch")
                    val gson = Gson()
                    // Malformed JSON keeps the stored bean.
                    if (diversionFilmora.isNotEmpty()) {
                        try {
                            val filmoraBean = gson.fromJson(diversionFilmora, DiversionFilmoraBean::class.java)
                            AppSettings2.settings.setDiversionFilmoraBean(filmoraBean)
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                        }
                    }

                    // 解析全局 AI 处理动效参数
                    val globalTime1 = firebaseRemoteConfig.getString("speed_show_time")
                    // An empty or non-numeric value keeps the stored time.
                    globalTime1.toIntOrNull()?.let { AppSettings2.settings.setSpeedShowTime(it) }

                    val showTime2 = firebaseRemoteConfig.getString("speed_count_time")
                    showTime2.toIntOrNull()?.let { AppSettings2.settings.setSpeedCountTime(it) }

                    // 解析 Roop 转场广告生效媒体次数
                    val adCount = firebaseRemoteConfig.getString("roop_ad_count").toIntOrNull()
                    // The count is written only while the stored count is -1 and the remote value
                    // is positive. For example, stored -1 and remote "5" stores 5. Once
                    // getRoopAdCount returns anything other than -1, later remote values are
                    // ignored.
                    if (adCount != null && AppSettings2.settings.getRoopAdCount() == -1 && adCount > 0) {
                        AppSettings2.settings.setRoopAdCount(adCount, true)
                    }
                    // 5、APP服务端域名
                    val host = firebaseRemoteConfig.getString("app_remote_host")
                    AppSettings2.settings.setAppRemoteHost(host)
                    // The same string is persisted first and then passed to
                    // ServerRequestManager.updateHost.
                    ServerRequestManager.updateHost(host)

                    //6、内建事件管理总开关
                    val eventProcessDeviceLevel = firebaseRemoteConfig.getString("event_process_switch_deviceLevel").parseIntOrDefault() // 内建事件管理总开关
                    AppSettings2.settings.setEventProcessSwitchDeviceLevel(eventProcessDeviceLevel)
                    // Kept until the adPlatform decision below, where it is combined with the
                    // device level.
                    val eventProcess = firebaseRemoteConfig.getString("event_process").parseIntOrDefault() == 1

                    //7-1、sc_key_liveportrait_name_open：生成中页展示模板名称
                    val liveportrait_kling_name = firebaseRemoteConfig.getBoolean("sc_key_liveportrait_name_open")
                    AppSettings2.settings.setShowTemplateName(liveportrait_kling_name)
                    //7-1、闪屏页新手引导页-开关
                    val newGuidance = firebaseRemoteConfig.getBoolean("New_guidance")
                    AppSettings2.settings.setShowSplashGuide(newGuidance)

                    //7-2、首页特效滚动引导-开关
                    val autoGuideSwitch = firebaseRemoteConfig.getString("user_next_effect_recommend")
                    // Only the exact string "1" enables this; "true" or " 1" do not.
                    AppSettings2.settings.setSwitchGuideStyle("1" == autoGuideSwitch)

                    // 8、解析自定义需求参数
                    // 增加广告场景切换间隔
                    val adSceneTouchConfig = firebaseRemoteConfig.getString("ad_scene_touch_config_string")
                    parseAdSceneTouchConfig(adSceneTouchConfig)

                    // adPlatform is true only when event_process is 1 and the device level reaches
                    // the threshold. For example, with threshold 2, device level 3 gives true,
                    // while device level 1 or event_process 0 gives false. Trackers are set up
                    // after the settings above and before the loading-page configs below.
                    val adPlatform = eventProcess && (VideoPathUtils.getDeviceLevel(context) >= eventProcessDeviceLevel)
                    setupTrackers(context, adPlatform)

                    // 解析 Loading 页广告任务参数
                    val loadingTaskStrConfig = firebaseRemoteConfig.getString("loading_adrefresh_time")
                    parseLoadingConfig(loadingTaskStrConfig)
                    // 解析 ImageToVideo-Loading 页广告任务参数
                    val customAiVideoStrConfig = firebaseRemoteConfig.getString("imagetovideo_loading_adrefresh_time")
                    parseCustomAiVideoLoadingConfig(customAiVideoStrConfig)
                    // 解析 AI Photo-Loading 页广告任务参数
                    val aiPhotoStrConfig = firebaseRemoteConfig.getString("aiphoto_loading_adrefresh_time")
                    parseAiPhotoLoadingConfig(aiPhotoStrConfig)
                    // 解析 Notification 广告参数
                    val notificationConfig = firebaseRemoteConfig.getString("ad_notice_control")
                    // Any value that is not a whole number, including an empty one, stores -1.
                    val notificationConfigValue = notificationConfig.toLongOrNull() ?: -1L
                    AppSettings2.settings.setNotificationAskDialogTime(notificationConfigValue)
                    //一、AI视频生成限制引导弹窗AB实验
                    val hugDailyTime = firebaseRemoteConfig.getString("aivideo_make_dailytimes").parseIntOrDefault(3)
                    AppSettings2.settings.setKeyAiVideoHugMaxDailyTimes(hugDailyTime)
                    //一、AI闪屏页广告对照组A/B实验
                    val splashGuessAdAB = firebaseRemoteConfig.getString("ab_new_guidance_v2").parseIntOrDefault()
                    AppSettings2.settings.setSplashGuideAdAbTest(splashGuessAdAB)
                    //3、ImageToVideo
                    val hugDailyTime2 = firebaseRemoteConfig.getString("imagetovideo_make_dailytimes").parseIntOrDefault(3)
                    AppSettings2.settings.setCustomAiVideoHugMaxDailyTimes(hugDailyTime2)
                    //3、AI PHOTO
                    val aiPhotoDailyTime = firebaseRemoteConfig.getString("aiphoto_make_dailytimes").parseIntOrDefault(30)
                    AppSettings2.settings.setAiPhotoMaxDailyTimes(aiPhotoDailyTime)
                    //4、home tab template recommend
                    val homeTabTemplateRecommend = firebaseRemoteConfig.getString("home_templates_recommend_data")
                    AppSettings2.settings.setHomeTemplatesRecommendData(homeTabTemplateRecommend)

                    //封装第一个全屏广告的弹出时间
                    val hugAdFullScreenTime = firebaseRemoteConfig.getString("fullscreen_popup_time").parseIntOrDefault(999)
                    // 999 is passed as the fallback, and the result is widened to Long before
                    // storing.
                    AppSettings2.settings.setFullScreenNotifyTime(hugAdFullScreenTime.toLong())

                    // loading广告水印
                    val adWatermark = firebaseRemoteConfig.getString("ai_watermark").parseIntOrDefault(0)
                    AppSettings2.settings.setAiWatermark(adWatermark == 1)

                    val iapGiftSwitch = firebaseRemoteConfig.getString("IAP_gift").parseIntOrDefault(0)
                    AppSettings2.settings.setIapGift(iapGiftSwitch)

                    val iapSwitch = firebaseRemoteConfig.getString("IAP_show").parseIntOrDefault(0)
                    AppSettings2.settings.setIapShow(iapSwitch)

                    //平台广告分发AD_A模式和AD_B模式开关
                    val edit_ad_choose = firebaseRemoteConfig.getString("ad_edit_choose").parseIntOrDefault(0)
                    // The polarity is opposite to ad_save_choose below: here a parsed 0 stores
                    // true, while there a parsed 1 stores true.
                    AppSettings2.settings.setAdEditChoose(edit_ad_choose == 0)

                    //平台广告分发AD_A模式和AD_B模式开关
                    val save_ad_choose = firebaseRemoteConfig.getString("ad_save_choose").parseIntOrDefault(0)
                    AppSettings2.settings.setAdSaveChoose(save_ad_choose == 1)
                }

        } catch (e: Exception) {
            LogUtil.e("FirebaseRemoteConfigUtil", "Get FireBase RemoteConfig With Exception --->" + e.message)
        }
    }

    private fun setupTrackers(context: Application, adPlatform: Boolean) {
        // The tracker config is set before the Adjust swap and the deep link start. initialize
        // runs last, and only when adPlatform is false.
        UniversalTracker.getInstance().setConfig(UniversalTrackerConfig.buildConfig(context, adPlatform))
        // The channel name "IN" skips the Adjust executor swap; every other channel gets it.
        if (AppSettings2.settings.getChannelName(AppContextHolder.getContext()) != "IN") {
            replaceAdjustExecutor()
        }
        FBDeepLinkTool.start()
        if (!adPlatform) {
            UniversalTrackerConfig.initialize(context)
        }
    }

    private fun replaceAdjustExecutor() {
        var internalState: Field
        var activityHandler: ActivityHandler?
        try {
            val instanceClass = AdjustInstance::class.java
            // Reads the private activityHandler field of the default Adjust instance. If that
            // field holds null, the cast below throws and the final catch handles it.
            internalState = instanceClass.getDeclaredField("activityHandler")
            internalState.isAccessible = true
            val obj = internalState[Adjust.getDefaultInstance()]
            activityHandler = obj as ActivityHandler
            val executorField: Field = ActivityHandler::class.java.getDeclaredField("executor")
            executorField.isAccessible = true
            // Replaces ActivityHandler's private executor field with a NamedExecutor labelled
            // "ActivityHandler". This relies on both private field names existing in the Adjust
            // SDK on the classpath.
            executorField[activityHandler] = NamedExecutor("ActivityHandler")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (ex: IllegalAccessException) {
            ex.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
