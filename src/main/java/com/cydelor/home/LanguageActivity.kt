package com.cydelor.home

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.LanguageRegionHelper
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.LogUtil
import java.util.Locale

/**
 * The first-start language choice (/home/splashlanguage), opened by the splash loading screen.
 * It lists the app's languages (the "IN" channel's own list, ordered for the user's region),
 * preselects the stored or device language, stores the confirmed choice (language code and name,
 * first choice done) and goes on to the guide pages, closing itself.
 */
class LanguageActivity : BaseEditActivity() {

    private val languages = mutableListOf<LanguageBean>()
    private var selectedIndex = 0
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_choice)

        languages.addAll(loadLanguages())
        listView = findViewById(R.id.lv_language_choice)
        listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(
            this, R.layout.item_guide_choice, R.id.tv_guide_choice, languages.map { it.t.ifEmpty { it.e } }
        )
        selectedIndex = preselectedIndex()
        if (languages.isNotEmpty()) {
            listView.setItemChecked(selectedIndex, true)
        }
        listView.setOnItemClickListener { _, _, position, _ -> selectedIndex = position }

        val confirm = findViewById<View>(R.id.tv_language_choice_confirm)
        PressEffectUtil.applyPressEffect(confirm, 1f)
        confirm.setOnClickListener { confirmChoice() }
    }

    /** The app's language list; the "IN" channel reads its own asset. */
    private fun loadLanguages(): List<LanguageBean> {
        val assetPath = if ("IN" == AppSettings2.getChannelName(this).uppercase(Locale.ROOT)) {
            "language/splashInConfig.json"
        } else {
            "language/splashConfig.json"
        }
        val list = try {
            Gson().fromJson(AssetUtils.readAsset(this, assetPath), LanguageConfig::class.java)?.lg
        } catch (e: Exception) {
            LogUtil.error(TAG, "can't read $assetPath", e)
            null
        }
        if (list.isNullOrEmpty()) return listOf(LanguageBean("English", "English", "en"))
        return LanguageRegionHelper.sortLanguagesByRegion(this, list)
    }

    /** The stored language, else the device language, else the first entry. */
    private fun preselectedIndex(): Int {
        val code = AppSettings2.getLanguageCode("").ifEmpty { Locale.getDefault().language }
        val index = languages.indexOfFirst { it.c.equals(code, ignoreCase = true) }
        return if (index >= 0) index else 0
    }

    private fun confirmChoice() {
        val choice = languages.getOrNull(selectedIndex) ?: return
        LogUtil.info(TAG, "language chosen: ${choice.c}")
        AppSettings2.setLanguageCode(choice.c)
        AppSettings2.setLanguageName(choice.t)
        AppSettings2.setChooseLanguageFirstDone()

        val postcard = ArouterHelper.getInstance().build("/home/splashguide1")
            .withString("open_from", "splash")
        ActivityRouter.navigateWithOptions(postcard, this, true)
    }

    override fun getPageName(): String = "/home/splashlanguage"

    private companion object {
        const val TAG = "LanguageActivity"
    }
}
