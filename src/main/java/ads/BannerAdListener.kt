package ads

/**
 * Callbacks of an ad shown inside a screen's container (banner, MREC or native) through
 * [AdManager]. Every method has a default body. The screens use several names for one event;
 * [AdManager] calls every name of an event: loaded (onAdLoaded, onLoadSuccess, onBannerAdLoaded),
 * load failed (onAdFailedToLoad, onAdLoadFailed), shown (onAdShown, onAdShow, onAdDisplayed,
 * onAdImpression, onMrecAdShow, onAdOpened), show failed (onAdShowFailed, onShowFailed,
 * onMrecAdShowFailed, onAdFailed), clicked (onAdClicked, onAdClick), closed (onAdClosed, onAdClose,
 * onAdFinishing) and destroyed (onAdDestroyed, when the scene is released).
 *
 * The host is asked before an ad goes into its container: it may show only if every "may show"
 * answer (canShow, canShowAd, shouldShowAd, shouldShowBanner, isAdVisible, isAlive, isHostAlive,
 * isPageActive) is true and isPageHidden is false. The defaults allow the show.
 */
interface BannerAdListener {
    fun onAdLoaded() {}
    fun onLoadSuccess() {}
    fun onBannerAdLoaded() {}

    fun onAdFailedToLoad() {}
    fun onAdLoadFailed() {}

    fun onAdShown() {}
    fun onAdShow() {}
    fun onAdDisplayed() {}
    fun onAdImpression() {}
    fun onMrecAdShow() {}
    fun onAdOpened() {}

    fun onAdShowFailed() {}
    fun onShowFailed() {}
    fun onMrecAdShowFailed() {}
    fun onAdFailed() {}

    fun onAdClicked() {}
    fun onAdClick() {}

    fun onAdClosed() {}
    fun onAdClose() {}
    fun onAdFinishing() {}

    fun onAdDestroyed() {}

    fun canShow(): Boolean = true
    fun canShowAd(): Boolean = true
    fun shouldShowAd(): Boolean = true
    fun shouldShowBanner(): Boolean = true
    fun isAdVisible(): Boolean = true
    fun isAlive(): Boolean = true
    fun isHostAlive(): Boolean = true
    fun isPageActive(): Boolean = true
    fun isPageHidden(): Boolean = false
}
