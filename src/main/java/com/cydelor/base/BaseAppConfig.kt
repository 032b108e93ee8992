package com.cydelor.base

/**
 * Fixed flags of this app build. Several callers ask for the same flag under different names;
 * those names are one-line aliases of the flag they mean.
 */
object BaseAppConfig {
    /** The build runs on the app's new storage keys (e.g. the new HD switch). */
    @JvmStatic
    val isAppChanged: Boolean = true

    /** Screens draw under a dark ("deep") status bar. */
    private const val DEEP_STATUS_BAR = false

    /** The weekly plan replaces the monthly one on the subscribe pages. */
    private const val WEEKLY_PLAN = false

    private const val DEBUG = false

    @JvmStatic fun isDeepStatusBar(): Boolean = DEEP_STATUS_BAR
    @JvmStatic fun isDeepStatusBarEnabled(): Boolean = isDeepStatusBar()
    @JvmStatic fun isDeepStatusBarForced(): Boolean = isDeepStatusBar()
    @JvmStatic fun needsDeepStatusBar(): Boolean = isDeepStatusBar()
    @JvmStatic fun prefersDeepStatusBar(): Boolean = isDeepStatusBar()
    @JvmStatic fun useDeepStatus(): Boolean = isDeepStatusBar()
    @JvmStatic fun forceDeepStatus(): Boolean = isDeepStatusBar()

    @JvmStatic fun isWeeklyPlanEnabled(): Boolean = WEEKLY_PLAN
    @JvmStatic fun isWeeklyPlanRegion(): Boolean = isWeeklyPlanEnabled()
    @JvmStatic fun isWeeklyPlanGroup(): Boolean = isWeeklyPlanEnabled()

    @JvmStatic fun isDebug(): Boolean = DEBUG

    /** Events are sent to analytics. */
    @JvmStatic fun isAnalyticsEnabled(): Boolean = true

    /** The home screen uses the new style (search button in the title bar). */
    @JvmStatic fun isNewHomeStyle(): Boolean = true

    /** The home screen checks the network state when it resumes. */
    @JvmStatic fun isCheckEnabled(): Boolean = true

    /** Prices use the default typeface instead of the bold one. */
    @JvmStatic fun useDefaultTypeface(): Boolean = false

    /** The paid watermark removal is a product of its own, apart from VIP. */
    @JvmStatic fun isWatermarkEnabled(): Boolean = true

    /** VIP (or debug) users: the name the result page asks under. */
    @JvmStatic fun isVip(defaultVip: Boolean): Boolean = AppSettings2.isVipOrDebug(defaultVip)

    /** The result page shows its help button (and the app's face logo on saved images). */
    @JvmStatic fun isHelpEnabled(): Boolean = true

    /** Saving a result goes through the rewarded ad of the save scene for non-VIP users. */
    @JvmStatic fun isSaveRewardEnabled(): Boolean = true
}
