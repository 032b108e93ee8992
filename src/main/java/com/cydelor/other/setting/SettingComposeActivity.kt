/*
 * Hosts the settings screen, a Compose `SettingScreen` placed in a `ComposeView`. The activity
 * keeps the screen's data in Compose state holders and passes the screen callbacks that route back
 * to private handlers, which navigate, share, copy, rate, open the language dialog or log
 * analytics. `onCreate` fills the version and user id and starts an async load of the language
 * list from assets. A window-insets listener feeds the bar heights. `onStart`, `onResume` and
 * `onPause` share `resumeState` and `paused` to show a toast after the rate flow. Picking a
 * language relaunches this same route with the `setLanguage` flag, so Back from that copy goes
 * home.
 */
package com.cydelor.other.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import com.google.gson.Gson
import com.cydelor.base.ArouterHelper
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.LanguageDialog
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.LanguageRegionHelper
import com.cydelor.base.util.RateDialogUtil
import com.cydelor.common.utils.AppUtils
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import resources.R
import com.cydelor.common.utils.ToastUtils as ToastUtil
import version.AppVersionProvider
import java.util.HashMap
import java.util.Locale

class SettingComposeActivity : BaseEditActivity(), AudioPickListener {

    companion object {}

    override fun getPagePath(): String = "/other/setting"

    /**
     * True when launched with the `setLanguage` extra, which happens when the language dialog
     * relaunches this route; `onBackPressed` then opens home instead of just closing.
     */
    private var openedForLanguage: Boolean = false
    /**
     * Counts taps on the version row, stopping at 7, so the log switches in `onVersionTapped` fire
     * once each.
     */
    private val openCounter = mutableIntStateOf(0)
    private val statusBarHeight = mutableIntStateOf(0)
    private val navigationBarHeight = mutableIntStateOf(0)
    /**
     * Rate-flow marker: 0 means idle, `rateApp` sets 1, and `onStart` moves 1 to 2 once the
     * activity comes back after being stopped. `onResume` toasts and resets it to 0 only while it
     * is 2.
     */
    private var resumeState = 0
    private var paused = false

    private var userId: String? = null
    /**
     * Starts empty and is filled asynchronously by `loadLanguageBeans`, so `showLanguageDialog`
     * does nothing if tapped before the load completes.
     */
    private var languageBeans: MutableList<LanguageBean>? = null
    private var selectedLanguage: LanguageBean? = null
    private var selectedLanguageCode: String? = null
    /**
     * Fallback display name. `loadLanguageBeans` overwrites it with the last list entry whose code
     * contains the device language.
     */
    private var languageName: String = "English"
    private var languageCode: String = "en"

    /**
     * These states are read inside `setContent`, so assigning `.value` anywhere in the activity
     * recomposes the screen.
     */
    private val languageDisplayName = mutableStateOf("English")
    private val placeholderText = mutableStateOf("--")
    private val userIdText = mutableStateOf("--")
    private val versionText = mutableStateOf("")
    private val showSubscribeEntry = mutableStateOf(true)
    private val inputText = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set only by the language dialog's relaunch; a normal launch defaults to false.
        openedForLanguage = intent.getBooleanExtra("setLanguage", false)
        languageBeans = ArrayList()

        // Joins the localized version label directly to the version name with no separator.
        versionText.value = "${getString(R.string.f_version)}${AppVersionProvider.getVersionName(applicationContext)}"

        loadUserId()
        loadLanguageBeans()

        val statusHeight = statusBarHeightNotch
        // `Const.STATUS_HEIGHT_DEFAULT` is treated as "unknown" and becomes 0 until the insets
        // listener reports a real top inset.
        statusBarHeight.intValue = if (statusHeight == Const.STATUS_HEIGHT_DEFAULT) 0 else statusHeight

        val settingView = ComposeView(this).apply {
            // Keeps the composition alive until the view tree's lifecycle owner is destroyed, not
            // merely until the view detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                val navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // Writes only on change, so repeated inset passes with the same values do not
                // trigger recomposition. The insets are returned unconsumed so child views still
                // receive them.
                if (statusBar != statusBarHeight.intValue) statusBarHeight.intValue = statusBar
                if (navBar != navigationBarHeight.intValue) navigationBarHeight.intValue = navBar
                insets
            }
            setContent {
                MaterialTheme {
                    // Reading `.value`/`.intValue` here subscribes the screen to each state, so
                    // every later assignment redraws it.
                    SettingScreen(
                        statusBarHeightPx = statusBarHeight.intValue,
                        navigationBarHeightPx = navigationBarHeight.intValue,
                        languageDisplayName = languageDisplayName.value,
                        userId = userIdText.value,
                        versionName = versionText.value,
                        showSubscribeEntry = showSubscribeEntry.value,
                        onBackClick = { onBackPressed() },
                        onSubscribeClick = { openSubscribePage() },
                        onLanguageClick = { onLanguageClicked() },
                        onShareClick = { onShareClick() },
                        onRateClick = { rateApp() },
                        onPrivacyClick = { openPrivacyPolicy() },
                        onTermsClick = { openTermsOfService() },
                        onUnsubscribeClick = { openUnsubscribe() },
                        onCopyUserIdClick = { copyUserIdToClipboard(this@SettingComposeActivity) },
                        onVersionClick = { onVersionTapped() },
                        inputText = inputText.value,
                        onInputTextChange = { inputText.value = it },
                        onKillClick = { killApp() },
                    )
                }
            }
        }

        setContentView(settingView)
        // Logged once per creation, including the relaunch after a language change.
        AnalyticsTracker.logEvent("setting_show")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // If `mHandler` is null, no check is scheduled. The runnable runs a second later and sees
        // `paused` false unless the activity was paused again meanwhile, which suppresses the
        // toast.
        mHandler?.postDelayed({
            if (!paused && resumeState == 2) {
                resumeState = 0
                ToastUtil.showToast(applicationContext, getString(R.string.f_tip_settings_open_in_google))
            }
        }, 1000L)
        paused = false
        // Runs on every resume, so returning from the subscribe page hides the entry once the user
        // is VIP.
        updatePremiumState()
    }

    override fun onStart() {
        super.onStart()
        // `onStart` runs only after the activity was stopped, so state 2 means the user left the
        // screen after `rateApp` and came back.
        if (resumeState == 1) resumeState = 2
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    private fun onLanguageClicked() {
        trackClick("language")
        showLanguageDialog()
    }

    private fun onShareClick() {
        trackClick("share")
        shareApp()
    }

    private fun onVersionTapped() {
        // Trace: taps give 1, 2, 3 (Firebase log on), 4, 5, 6 (tracker log on), 7. An eighth tap
        // fails the `<= 6` check, so the counter stays at 7 and neither branch repeats.
        if (openCounter.intValue <= 6) openCounter.intValue++
        if (openCounter.intValue == 3) {
            AppUtils.setFirebaseLogEnabled(true)
            Log.d("SettingComposeActivity", "You Are Open FirebaseStat Log")
        }
        if (openCounter.intValue == 6) {
            UniversalTracker.getInstance().setLogEnabled(true)
            Log.d("SettingComposeActivity", "You Are Open Plutus Log")
        }
    }

    private fun killApp() {
        // Example: input " 1234 " trims and parses to 1234. Empty, non-numeric, zero or negative
        // input skips the kill and shows the invalid-parameters toast.
        val pid = inputText.value.trim().toIntOrNull()
        if (pid != null && pid > 0) {
            try { android.os.Process.killProcess(pid) } catch (e: Exception) {
                LogUtil.e("SettingComposeActivity", e)
                ToastUtil.showToast(applicationContext, R.string.tip_invalid_parameters)
            }
        } else {
            ToastUtil.showToast(applicationContext, R.string.tip_invalid_parameters)
        }
    }

    private fun trackClick(function: String) {
        AnalyticsTracker.logEvent("setting_click", "function", function)
    }

    private fun openSubscribePage() {
        // Tags the subscribe page with `open_from` = "banner" so that page can tell where it was
        // opened from.
        val bundle = ArouterHelper.getInstance().build("/other/subscribe").withString("open_from", "banner")
        ActivityRouter.navigateWithOptions(bundle, this)
        trackClick("purchase")
    }

    private fun openHome() {
        val bundle = ArouterHelper.getInstance().build("/home/main")
        // `FLAG_ACTIVITY_CLEAR_TOP` makes an existing home instance come to the front with the
        // activities above it cleared.
        bundle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ActivityRouter.navigateWithOptions(bundle, this, true)
    }

    private fun openPrivacyPolicy() {
        val bundle = ArouterHelper.getInstance().build("/other/web")
            .withString("http", "https://res.company.example/aboutus/policy/policy-app.html")
        ActivityRouter.navigateWithOptions(bundle, this)
        trackClick("privacy_policy")
    }

    private fun openTermsOfService() {
        val bundle = ArouterHelper.getInstance().build("/other/web")
            .withString("http", "https://res.company.example/aboutus/service/service-app.html")
        ActivityRouter.navigateWithOptions(bundle, this)
        trackClick("terms_service")
    }

    private fun openUnsubscribe() {
        trackClick("unsubscribe")
        // The web route receives both a title (`text`) and the page to load (`http`).
        val bundle = ArouterHelper.getInstance().build("/other/web")
            .withString("text", getString(R.string.f_unsubscribe))
            .withString("http", "https://support.google.com/googleplay/answer/7018481?hl=zh-Hans&co=GENIE.Platform%3DDesktop")
        ActivityRouter.navigateWithOptions(bundle, this)
    }

    private fun rateApp() {
        // Without a network, nothing is shown and `resumeState` stays unchanged, but the click is
        // still tracked below.
        if (NetworkUtils.isNetworkAvailable(this)) {
            resumeState = 1
            // Passes the stored show count for this app version, with 0 as the default.
            RateDialogUtil.showRateDialog(this, "settingpage", AppSettings2.getShowCountForThisVersion(0))
        }
        trackClick("rate")
    }

    private fun shareApp() {
        // Builds a plain-text SEND intent: the localized share text, a newline, then the store
        // link with a referrer parameter. A chooser shows the target apps.
        val shareIntent = Intent().apply {
            action = "android.intent.action.SEND"
            type = "text/plain"
            val text = getString(R.string.f_share_text) + "\n"
            putExtra(
                "android.intent.extra.TEXT",
                text + "https://play.google.com/store/apps/details?id=com.example.app&referrer=utm_source%3Dsetting_share"
            )
        }
        startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.f_share_dialog_title)))
    }

    private fun loadUserId() {
        var id = AppSettings.getInstance().getUserId()
        val deviceId = DeviceUtils.getDeviceId(AppContextHolder.getContext())
        // Falls back to the device id when the stored user id is null or empty. If both are empty,
        // `userId` stays null and the screen shows the localized "none" text.
        if (id.isNullOrEmpty()) id = if (!TextUtils.isEmpty(deviceId)) deviceId else null
        userId = id
        userIdText.value = id ?: getString(R.string.f_none)
    }

    private fun copyUserIdToClipboard(context: Context) {
        // Guards against copying nothing, since `userId` is null when neither id source had a
        // value.
        if (userId.isNullOrEmpty()) {
            ToastUtil.showToast(context, getString(R.string.tip_invalid_parameters))
            return
        }
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("userId", userId))
        ToastUtil.showToast(context, getString(R.string.copied))
        trackClick("user_id_copy")
    }

    private fun loadLanguageBeans() {
        try {
            lifecycleScope.launch {
                // Asset reading and JSON parsing run on the IO dispatcher. The asset is chosen by
                // channel name, and "IN" in any letter case selects the India-specific config.
                withContext(Dispatchers.IO) {
                    val gson = Gson()
                    val channel = AppSettings2.getChannelName(this@SettingComposeActivity)
                    val file = if ("IN".equals(channel.uppercase(Locale.ROOT))) {
                        AssetUtils.readAssetFile(this@SettingComposeActivity, "language/splashInConfig.json")
                    } else {
                        AssetUtils.readAssetFile(this@SettingComposeActivity, "language/splashConfig.json")
                    }
                    val json = gson.fromJson(file, LanguageConfig::class.java)
                    // Appends to the list; a null or empty `lg` adds nothing.
                    if (!json.lg.isNullOrEmpty()) languageBeans?.addAll(json.lg!!)
                    // Switches to Main before reordering the list and writing
                    // `languageDisplayName`, which the UI reads.
                    withContext(Dispatchers.Main) {
                        // For the "IN" channel, the list is reordered by `LanguageRegionHelper`
                        // and its first entry becomes the selection, whatever the device language.
                        if ("IN".equals(channel, ignoreCase = true)) {
                            languageBeans?.let {
                                val sortedList = LanguageRegionHelper.sortLanguagesByRegion(this@SettingComposeActivity, it)
                                languageBeans?.clear()
                                languageBeans?.addAll(sortedList)
                            }
                            val localLanguage = Locale.getDefault().language
                            LogUtil.i("SettingComposeActivity", "localLanguage = $localLanguage")
                            if (!languageBeans.isNullOrEmpty()) {
                                selectedLanguage = languageBeans?.get(0)
                                selectedLanguageCode = selectedLanguage?.c
                                LogUtil.i("SettingComposeActivity", "设置默认选中语言: ${selectedLanguage?.c}")
                            }
                        } else {
                            val localLanguage = Locale.getDefault().language
                            LogUtil.i("SettingComposeActivity", "localLanguage = $localLanguage")
                            var isFind = false
                            // Matching is a substring test and the loop does not stop, so the last
                            // match wins. Example: device "pt" with codes "en" and "pt-BR" selects
                            // "pt-BR".
                            languageBeans?.forEach { if (it.c.contains(localLanguage)) { isFind = true; selectedLanguageCode = it.c; selectedLanguage = it } }
                            if (!isFind) { selectedLanguageCode = languageBeans?.get(0)?.c; selectedLanguage = languageBeans?.get(0) }
                            else {
                                // Move the matched language to the top of the list
                                val pos = languageBeans?.indexOf(selectedLanguage!!) ?: 0
                                // Moves the matched entry to the front so it heads the list; index
                                // 0 needs no move.
                                if (pos > 0) { val lan = languageBeans!!.removeAt(pos); languageBeans!!.add(0, lan) }
                            }
                        }
                        val lan = Locale.getDefault().language
                        // Again the last entry whose code contains the device language decides
                        // `languageName` and `languageCode`.
                        languageBeans?.forEach { if (it.c.contains(lan)) { languageName = "${it.t}"; languageCode = "${it.c}" } }
                        // `AppSettings2.getLanguageName` gets `languageName` as its argument; the
                        // label is updated only when the result is non-empty.
                        val name = AppSettings2.getLanguageName(languageName)
                        if (!TextUtils.isEmpty(name) && name != "") {
                            languageDisplayName.value = name
                        }
                    }
                }
            }
        } catch (e: Exception) { }
    }

    private fun showLanguageDialog() {
        try {
            // Does nothing while the list is still empty.
            if (languageBeans!!.size > 0) {
                val dialog = LanguageDialog(false)
                val countryCode = CountryCodeManager.getInstance(this)!!.getCountryCode().orEmpty()
                var isFind = false
                languageBeans?.forEach { if (it.c.contains(countryCode)) isFind = true }
                // The stored country code is preselected only when some list entry's code contains
                // it; otherwise the dialog gets null.
                val chooseLanguage = if (isFind) countryCode else null
                dialog.setListener(object : LanguageDialog.Listener {
                    override fun onLanguageSelected(language: String?, choosePosition: String?) {
                        // An empty `choosePosition` skips saving. A non-empty one stores the name
                        // and code, sets a Firebase user property if the tracker is initialized,
                        // logs the choice and resets the launch count to 1.
                        if (!TextUtils.isEmpty(choosePosition)) {
                            if (!TextUtils.isEmpty(language)) { AppSettings2.setLanguageName(language!!); languageDisplayName.value = language }
                            CountryCodeManager.getInstance(this@SettingComposeActivity)!!.setCountryCode(choosePosition)
                            LogUtil.i("FirebaseAnalytics", "language = $choosePosition")
                            val utracker = UniversalTracker
                            if (utracker.getInstance().isInitialized()) {
                                val commendData = CommendData()
                                commendData.exeCommend = "add_user_property"
                                val bundle = Bundle(); bundle.putString("language", choosePosition); commendData.commendData = bundle
                                utracker.getInstance().execCommend("FireBase", commendData)
                            }
                            // "eo" is reported as "en" in the analytics event; other codes pass
                            // through unchanged.
                            val cause = if (choosePosition == "eo") "en" else choosePosition
                            AnalyticsTracker.logEvent("main_language_select", "cause", cause.toString())
                            AppSettings.setLaunchCount(1)
                        }
                        // Runs even when nothing was chosen, then reopens this route with
                        // `setLanguage` true so the new screen starts in language mode.
                        AppSettings.setFirstRun(false)
                        val bundle = ArouterHelper.getInstance().build("/other/setting")
                        bundle.withBoolean("setLanguage", true)
                        ActivityRouter.navigateWithOptions(bundle, this@SettingComposeActivity, true)
                    }
                    override fun onClose() { }
                })
                // Passes a copy made by `toList()`, so the dialog's list is separate from
                // `languageBeans`.
                dialog.setData(languageBeans!!.toList(), chooseLanguage)
                dialog.show(supportFragmentManager, "LanguageDialog")
                // The "chose_show" event is logged only when the dialog opened with a preselected
                // code.
                if (!TextUtils.isEmpty(chooseLanguage)) {
                    val map = HashMap<String, String>(); map["language"] = chooseLanguage!!
                    AnalyticsTracker.logEvent("setting_language_chose_show", map)
                }
            }
        } catch (e: Exception) { LogUtil.e("SettingComposeActivity", e) }
    }

    override fun onBackPressed() {
        // In language mode, finishes the stored home activity if one is held, then opens home with
        // CLEAR_TOP instead of popping back.
        if (openedForLanguage) { Const.homeActivity?.finish(); openHome() }
        else super.onBackPressed()
    }

    private fun updatePremiumState() {
        // VIP users get no subscribe entry. Non-VIP users see it, and the watermark switch is
        // turned on unless HD is disabled.
        if (VipManager.isVip(false)) {
            showSubscribeEntry.value = false
        } else {
            showSubscribeEntry.value = true
            if (!AppSettings.getInstance().isHdDisabled(AppContextHolder.getContext())) {
                AppSettings.getInstance().setWatermarkSwitch(AppContextHolder.getContext(), true)
            }
        }
    }
}
