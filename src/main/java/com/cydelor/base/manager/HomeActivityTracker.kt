package com.cydelor.base.manager

/**
 * Process-wide state of the home screen: which page the user came back from ([backFrom]: 0 none,
 * 1 a template preview, 2 back out of a template preview), whether its interstitial is showing,
 * and the start-up flags the splash and onboarding screens hand to home.
 */
object HomeActivityTracker {
    @JvmStatic
    var backFrom: Int = 0

    /** The same value as [backFrom], under the name the older home pieces use. */
    @JvmStatic
    var pageSource: Int
        get() = backFrom
        set(value) {
            backFrom = value
        }

    @JvmStatic
    var interstitialShowing: Boolean = false

    /** Set when an AI photo editor pauses. */
    @JvmStatic
    var editorPaused: Boolean = false

    @JvmStatic
    fun setPaused(paused: Boolean) {
        editorPaused = paused
    }

    /** Set when an editing page that hands back to home is finishing. */
    private var pageFinishing = false

    @JvmStatic
    fun setFinishing(value: Boolean) {
        pageFinishing = value
    }

    private val activeTags = mutableSetOf<String>()

    /** The page named [tag] is no longer in front. */
    @JvmStatic
    fun removeTag(tag: String) {
        activeTags.remove(tag)
    }

    /** Set while a page of the app's own makes the next return to the foreground show no open ad. */
    @JvmStatic
    var skipOpenAdShow: Boolean = false

    /** How many times home has started in this process; the open-ad rules read it. */
    @JvmStatic
    var homeActivityStartNum: Int = 0

    @JvmStatic
    var interstitialClicked: Boolean = false

    @JvmStatic
    var isActive: Boolean = false

    private var sceneStarted = false
    private var firstEnter = true
    private var showGuide = false
    private var fromSplash = false
    private var notifyShown = false
    private var tab = 0

    /** Records the page that hands the user back to home (see [backFrom]). */
    @JvmStatic
    fun setEntry(from: Int) {
        backFrom = from
    }

    /** Whether the user last came back to home out of the gallery. */
    @JvmStatic
    var backFromGallery: Boolean = false
        private set

    /** The page the user left last on the way back to home. */
    @JvmStatic
    var lastActivity: String? = null
        private set

    @JvmStatic
    fun setBackFromGallery(back: Boolean) {
        backFromGallery = back
    }

    @JvmStatic
    fun setLastActivity(name: String?) {
        lastActivity = name
    }

    @JvmStatic
    fun getEnterCount(): Int = backFrom

    @JvmStatic
    fun getPendingCount(): Int = backFrom

    @JvmStatic
    fun setSceneStarted(started: Boolean) {
        sceneStarted = started
    }

    @JvmStatic
    fun isFirstEnter(): Boolean = firstEnter

    @JvmStatic
    fun isShowGuide(): Boolean = showGuide

    @JvmStatic
    fun setShowGuide(show: Boolean) {
        showGuide = show
    }

    @JvmStatic
    fun setFromSplash(value: Boolean) {
        fromSplash = value
    }

    @JvmStatic
    fun setNotifyShown(shown: Boolean) {
        notifyShown = shown
    }

    @JvmStatic
    fun setTab(index: Int) {
        tab = index
    }
}
