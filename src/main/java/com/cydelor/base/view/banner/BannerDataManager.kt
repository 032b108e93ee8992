package com.cydelor.base.view.banner

import android.content.Context
import com.cydelor.base.bean.TemplateGroup

/**
 * Holds the banner group the home screen may show as a dialog, and remembers (per app, in shared
 * preferences) the ids of banners already shown so each is shown once.
 */
object BannerDataManager {
    private const val PREFS = "home_banner"
    private const val KEY_SHOWN_IDS = "shown_ids"

    private var currentBanner: TemplateGroup? = null

    fun setCurrentBanner(banner: TemplateGroup?) {
        currentBanner = banner
    }

    fun getBannerData(): TemplateGroup? = currentBanner

    /** True when a banner is held and it has not been shown yet. */
    fun hasBannerData(context: Context): Boolean {
        val banner = currentBanner ?: return false
        return banner.id !in getShownIds(context)
    }

    fun getShownIds(context: Context): MutableList<Int> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SHOWN_IDS, "") ?: ""
        return raw.split(',').mapNotNull { it.trim().toIntOrNull() }.toMutableList()
    }

    fun saveShownIds(context: Context, ids: List<Int>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_SHOWN_IDS, ids.joinToString(","))
            .apply()
    }
}
