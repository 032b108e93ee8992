package ads

/**
 * Callbacks of a full-screen ad (interstitial, rewarded, open or full-screen native) shown through
 * [AdManager]. Every method has an empty body, so a screen overrides only what it needs. The
 * screens use several names for one event; [AdManager] calls every name of an event:
 * shown (onAdShown, onAdShow, onAdDisplayed, onMrecAdShow), show failed (onAdShowFailed,
 * onAdFailed, onMrecAdShowFailed), clicked (onAdClicked), rewarded (onRewarded,
 * onRewardAdGetReward, onUserRewarded) and closed (onAdClosed, onAdClose, onAdDismissed,
 * onAdHidden). A reward is reported before the close.
 */
interface AdListener {
    fun onAdShown() {}
    fun onAdShow() {}
    fun onAdDisplayed() {}
    fun onMrecAdShow() {}

    fun onAdShowFailed() {}
    fun onAdFailed() {}
    fun onMrecAdShowFailed() {}

    fun onAdClicked() {}

    fun onRewarded() {}
    fun onRewardAdGetReward() {}
    fun onUserRewarded() {}

    fun onAdClosed() {}
    fun onAdClose() {}
    fun onAdDismissed() {}
    fun onAdHidden() {}
}
