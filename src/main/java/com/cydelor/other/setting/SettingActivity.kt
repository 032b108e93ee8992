/*
 * Runs the settings screen. Each row and icon is wired to one click handler that opens web pages,
 * the subscribe screen, a share chooser, a rate dialog or a language picker, and most taps also
 * send an analytics event. loadLanguageBeans reads a JSON asset on the IO dispatcher, puts the
 * language list into a preferred order, and fills the list that showLanguageDialog later hands to
 * the picker. Choosing a language saves it and reopens this screen with the setLanguage extra,
 * which changes what back navigation does. startState, onStart, onResume and showDelayedToast work
 * together to show a tip once the screen is stopped and started again after the rate dialog.
 */
package com.cydelor.other.setting

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.cydelor.base.ArouterHelper
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.LanguageDialog as LanguageSelectDialog
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.util.LanguageRegionHelper
import com.cydelor.base.util.RateDialogUtil as RateUtil
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AppUtils
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.other.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import app.analytics.AnalyticsTracker
import version.AppVersionProvider as VersionInfo
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.util.Locale

/**
 * Serves as the single click listener for all rows; onClick branches on the id of the tapped view.
 */
class SettingActivity : BaseEditActivity(), View.OnClickListener, AudioPickListener {
    private val plutusLogView by lazy { findViewById<ImageView>(R.id.iv_plutus_log) }
    private val vipContainer by lazy { findViewById<RelativeLayout>(R.id.vip_container) }
    private val languageValue by lazy { findViewById<TextView>(R.id.tv_language_value) }
    private val languageLayout by lazy { findViewById<FrameLayout>(R.id.fl_language) }
    private val shareLayout by lazy { findViewById<FrameLayout>(R.id.fl_share) }
    private val rateUsLayout by lazy { findViewById<FrameLayout>(R.id.fl_rate_us) }
    private val privacyPolicyLayout by lazy { findViewById<FrameLayout>(R.id.fl_privacy_policy) }
    private val termsServiceLayout by lazy { findViewById<FrameLayout>(R.id.fl_terms_service) }
    private val unSubscribeLayout by lazy { findViewById<FrameLayout>(R.id.fl_unsubscribe) }
    private val appVersionView by lazy { findViewById<TextView>(R.id.tv_app_version) }

    private var pendingFlag: Boolean? = false
    /**
     * Defaults stay in place unless loadLanguageBeans finds a bean whose code contains the device
     * language; when several match, the last one wins.
     */
    var languageName = "English"
    var languageCode = "en"
    /**
     * Created empty in initViews and filled later by a coroutine, so it can still be empty when
     * the user first taps the language row.
     */
    var languageBeans: MutableList<LanguageBean>? = null
        private set
    private var selectedLanguage: LanguageBean? = null
    /**
     * Only goes up while it is at most 6, so it stops at 7; each logging switch below therefore
     * fires on exactly one tap.
     */
    private var logClickCount = 0
    private var paused = false

    companion object
    /**
     * Set from the setLanguage intent extra in onCreate; it is true only when this screen was
     * reopened after a language choice.
     */
    private var setLanguageMode = false

    private var selectedLanguageCode: String? = null
    /**
     * 0 means idle, 1 means the rate dialog was opened, and 2 means the screen was started again
     * after that; showDelayedToast resets it to 0.
     */
    private var startState = 0

    private fun initViews() {
        val settingStatus = findViewById<View>(R.id.view_status_bar)
        val resources: Int = statusBarHeightNotch
        val devicesHeight = Const.STATUS_HEIGHT_DEFAULT
        // The status bar spacer is resized to the notch height when there is no stored default
        // height or the stored value differs from it.
        if (devicesHeight == null || resources != devicesHeight) {
            val lps = settingStatus.layoutParams
            lps.height = statusBarHeightNotch
        }
        getString(R.string.setting_title).also {
            findViewById<TextView>(R.id.tv_title).apply {
                text = it
                paint.measureText(it)
                GradientTextUtil.applyGradient(this, R.color.gradient_start, R.color.gradient_end)
            }
        }
        vipContainer.applyPressFeedback()
        // The list must exist before loadLanguageBeans runs, because the coroutine only adds into
        // it through safe calls and would skip every add on a null list.
        languageBeans = ArrayList<LanguageBean>()
        loadLanguageBeans()
        vipContainer.setOnClickListener(this)
        plutusLogView.setOnClickListener(this)
        val versionText = getString(R.string.version_prefix) + VersionInfo.getVersionName(applicationContext)
        appVersionView.text = versionText
        findViewById<View>(R.id.iv_back).apply {
            applyPressFeedback().setOnClickListener(this@SettingActivity)
        }
        languageLayout.setOnClickListener(this)
        shareLayout.setOnClickListener(this)
        rateUsLayout.setOnClickListener(this)
        privacyPolicyLayout.setOnClickListener(this)
        termsServiceLayout.setOnClickListener(this)
        unSubscribeLayout.setOnClickListener(this)
    }

    private fun showDelayedToast() {
        // Shows the tip only when the screen is not paused at the moment the delayed callback
        // runs; resetting the state to 0 keeps it from appearing twice.
        if (!paused && startState == 2) {
            startState = 0
            ToastUtil.showToast(
                applicationContext,
                getString(R.string.tip_message),
            )
        }
    }

    override fun onBackPressed() {
        // In language mode, back first finishes the stored home activity and starts the home route
        // again with clear-top, and only then lets super finish this screen.
        if (setLanguageMode) {
            Const.homeActivity?.finish()
            navigateToHome()
        }
        super.onBackPressed()
    }

    private fun navigateToHome() {
        val postcard = ArouterHelper.getInstance()
            .build("/home/main")
        postcard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postcard.navigateWithOptions(this, true)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.fl_language -> {
                trackSettingClick("language")
                showLanguageDialog()
            }
            R.id.fl_share -> {
                shareApp()
                trackSettingClick("share")
            }
            R.id.fl_rate_us -> {
                // The dialog opens only when the network is up, but the rate event is sent either
                // way; setting startState to 1 prepares the tip for when the screen is started
                // again.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    startState = 1
                    RateUtil.showRateDialog(this,
                        "settingpage",
                        AppSettings2.getShowCountForThisVersion(0))
                }
                trackSettingClick("rate")
            }
            R.id.fl_privacy_policy -> {
                ArouterHelper.getInstance()
                    .build("/other/web")
                    .withString("http", "https://res.app.example/aboutus/policy/policy-app.html")
                    .navigateWithOptions(this)
                trackSettingClick("privacy_policy")
            }
            R.id.fl_terms_service -> {
                ArouterHelper.getInstance()
                    .build("/other/web")
                    .withString("http", "https://res.app.example/aboutus/service/service-app.html")
                    .navigateWithOptions(this)
                trackSettingClick("terms_service")
            }
            R.id.fl_unsubscribe -> {
                trackSettingClick("unsubscribe")
                ArouterHelper.getInstance()
                    .build("/other/web")
                    .withString("text", getString(R.string.unsubscribe_title))
                    .withString("http", "https://support.google.com/googleplay/answer/7018481?hl=zh-Hans&co=GENIE.Platform%3DDesktop")
                    .navigateWithOptions(this)
            }
            R.id.vip_container -> {
                ArouterHelper.getInstance()
                    .build("/other/subscribe")
                    .withString("open_from", "banner")
                    .navigateWithOptions(this)
                trackSettingClick("purchase")
            }
            R.id.iv_plutus_log -> {
                // Repeated taps on this icon turn on debug logging
                if (logClickCount <= 6) {
                    // Example: taps 1 to 7 give counts 1 to 7, and every later tap leaves the
                    // count at 7, so 3 and 6 are each reached once.
                    logClickCount++
                }
                if (logClickCount == 3) {
                    AppUtils.setFirebaseLogEnabled(true)
                    Log.d("SettingActivity", "You Are Open FirebaseStat Log")
                }
                if (logClickCount == 6) {
                    UniversalTracker.getInstance().enableLog(true)
                    Log.d("SettingActivity", "You Are Open Plutus Log")
                }
            }
        }
    }

    private fun trackSettingClick(value: String) {
        val event = "setting_click"
        val name = "function"
        AnalyticsTracker.trackEventWithProperty(event, name, value)
    }

    private fun shareApp() {
        Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            val content = getString(R.string.share_content) + "\n"
            putExtra(
                Intent.EXTRA_TEXT,
                content + "https://play.google.com/store/apps/details?id=com.example.app&referrer=utm_source%3Dsetting_share",
            )
            // The send intent is wrapped in a chooser, so the user picks the target app each time.
            val intent = Intent.createChooser(this, resources.getText(R.string.share_chooser_title))
            startActivity(intent)
        }
    }

    private fun showLanguageDialog() {
        try {
            // A null list throws here and the catch below logs it; an empty list opens no dialog
            // at all.
            val size = languageBeans?.size!!
            if (size > 0) {
                LanguageSelectDialog(false).also {
                    val countryCode = CountryCodeManager.getInstance(this)!!.getCountryCode().orEmpty()
                    // The stored country code is matched as a substring of each bean code; for
                    // example, a stored "pt" would match a bean code "pt-BR".
                    val isDefaultCode = languageBeans?.any {
                        it.c.contains(countryCode)
                    } ?: false
                    // Stays null unless some bean matched; it is passed to the dialog as the
                    // preselected code and is tracked only when it is non-empty.
                    val defaultCode = countryCode.takeIf { isDefaultCode }
                    val tvLanguageValue = findViewById<TextView>(R.id.tv_language_value)
                    it.setListener(object : LanguageSelectDialog.Listener {
                        override fun onLanguageSelected(name: String?, code: String?) {
                            tvLanguageValue.text = name
                            // The name, the country code and the tracking properties are saved
                            // only for a non-empty code, but the first-run flag is cleared and the
                            // screen is reopened in every case.
                            if (!TextUtils.isEmpty(code)) {
                                if (!TextUtils.isEmpty(name)) {
                                    AppSettings2.setLanguageName(name!!)
                                }
                                CountryCodeManager.getInstance(this@SettingActivity)!!.setCountryCode(code)
                                LogUtil.info("FirebaseAnalytics",
                                    "language = $code")
                                if (UniversalTracker.getInstance().isPlutusEnable()) {
                                    CommendData().apply {
                                        exeCommend = "add_user_property"
                                        val bundle = Bundle()
                                        bundle.putString("language", code)
                                        commendData = bundle
                                        UniversalTracker.getInstance()
                                            .executeTrack("FireBase", this)
                                    }
                                }
                                // For analytics, "eo" is reported as "en", while the stored
                                // country code keeps "eo".
                                val languageCode = if (code == "eo") "en" else code
                                AnalyticsTracker.trackEventWithProperty("main_language_select",
                                    "cause",
                                    languageCode.toString())
                                AppSettings.setLaunchCount(1)
                            }
                            AppSettings.setFirstRun(false)
                            // Reopens this route with setLanguage true, so onCreate of the new
                            // instance sets setLanguageMode.
                            ArouterHelper.getInstance()
                                .build("/other/setting")
                                .withBoolean("setLanguage", true)
                                .navigateWithOptions(this@SettingActivity, true)
                        }

                        override fun onClose() {}
                    })
                    it.setData(languageBeans!!.toList(), defaultCode)
                    it.show(supportFragmentManager, "LanguageDialog")

                    if (!TextUtils.isEmpty(defaultCode)) {
                        val map = HashMap<String, String>()
                        map["language"] = defaultCode!!;
                        AnalyticsTracker.trackEventWithParams("setting_language_chose_show", map)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.error("SettingActivity", e)
        }
    }

    override fun getPageName(): String {
        return "/other/setting"
    }

    private fun loadLanguageBeans() {
        try {
            // Reading and parsing run on the IO dispatcher, and the list reordering and label
            // update run on Main inside the same coroutine; lifecycleScope cancels the coroutine
            // if the activity is destroyed.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val gson = Gson()
                    val channelName =
                        AppSettings2.getChannelName(this@SettingActivity)
                    // The channel name is compared without regard to case, so "in" and "IN" both
                    // load the separate config asset.
                    val assetPath =
                        if ("IN" == channelName.uppercase(Locale.ROOT)) {
                            "language/splashInConfig.json"
                        } else {
                            "language/splashConfig.json"
                        }
                    val assetText =
                        AssetUtils.readAssetText(this@SettingActivity,
                            assetPath)
                    val languageConfig: LanguageConfig = gson.fromJson(assetText, LanguageConfig::class.java)
                    val data = languageConfig.lg
                    // If the parsed lg is null or empty, the list is left as it was.
                    if (!data.isNullOrEmpty()) {
                        languageBeans?.addAll(data)
                    }

                    withContext(Dispatchers.Main) {
                        if ("IN".equals(channelName, ignoreCase = true)) {
                            // On the IN channel, the list is replaced by the region-sorted order
                            // and its first entry becomes the selected language.
                            languageBeans?.let { originalList ->
                                val sortedList =
                                    LanguageRegionHelper.sortLanguagesByRegion(this@SettingActivity,
                                        originalList)
                                languageBeans?.clear()
                                languageBeans?.addAll(sortedList)
                            }

                            val localLanguage = Locale.getDefault().language
                            LogUtil.info("SettingActivity", "localLanguage = $localLanguage")
                            if (!languageBeans.isNullOrEmpty()) {
                                selectedLanguage = languageBeans?.get(0)
                                selectedLanguageCode = selectedLanguage?.c
                                LogUtil.info("SettingActivity", "设置默认选中语言: ${selectedLanguage?.c}")
                            }
                        } else {
                            val localLanguage = Locale.getDefault().language
                            LogUtil.info("SettingActivity", "localLanguage = $localLanguage")
                            var isSelectedHas = false
                            // Outside the IN channel, every bean whose code contains the device
                            // language sets the selection, so the last match wins; with device
                            // "en" and beans "en" and then "en-GB", "en-GB" is selected.
                            languageBeans?.forEach {
                                if (it.c.contains(localLanguage)) {
                                    selectedLanguageCode = it.c;
                                    isSelectedHas = true
                                    selectedLanguage = it;
                                }
                            }
                            // When nothing matches, the first bean becomes the selected language.
                            if (!isSelectedHas) {
                                selectedLanguageCode = languageBeans?.get(0)?.c
                                selectedLanguage = languageBeans?.get(0);
                            } else {
                                // Moves the matched bean to the front. For example, a bean at
                                // index 3 is removed and inserted at index 0, and the beans that
                                // were at 0 to 2 move down to 1 to 3; at index 0 nothing moves.
                                var index = languageBeans?.indexOf(selectedLanguage!!) ?: 0;
                                if (index > 0) {
                                    val bean = languageBeans!!.removeAt(index);
                                    languageBeans!!.add(0, bean);
                                }
                            }
                        }
                        // languageName and languageCode come from their own scan of the device
                        // language, separate from selectedLanguage, and here too the last match
                        // wins.
                        val language = Locale.getDefault().language;
                        languageBeans?.forEach {
                            if (it.c.contains(language)) {
                                languageName = "${it.t}";
                                languageCode = "${it.c}";
                            }
                        }
                        // The string returned for languageName replaces the label only when it is
                        // non-empty; otherwise the label keeps its layout text.
                        AppSettings2.getLanguageName(languageName).apply {
                            if (!TextUtils.isEmpty(this) && this != "") {
                                languageValue.text = this;
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Read before any back press can happen, so onBackPressed always sees the value for this
        // launch.
        setLanguageMode = intent.getBooleanExtra("setLanguage", false);
        initViews()
        AnalyticsTracker.trackEvent("setting_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingFlag = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // The tip check waits one second; a pause inside that second sets paused, so the check
        // finds the screen paused and shows nothing.
        mHandler?.postDelayed({
            showDelayedToast()
        }, 1000)
        paused = false
        // VIP users do not see the subscribe banner. For everyone else the banner is shown, and
        // the watermark switch is turned on unless HD is disabled.
        if (VipManager.isVip(false)) {
            vipContainer.visibility = View.GONE
        } else {
            vipContainer.visibility = View.VISIBLE
            if (!AppSettings.getInstance().isHdDisabled(AppContextHolder.getAppContext())) {
                AppSettings.getInstance()
                    .setWatermarkSwitch(AppContextHolder.getAppContext(), true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs when the screen becomes visible again after being stopped, so a rate flow
        // that left the screen moves the state from 1 to 2.
        if (startState == 1) {
            startState = 2
        }
    }
}
