package com.cydelor.base.manager

/**
 * Where the user is in the template flow: which screen the user came back from to the detail,
 * whether the detail is to be closed on return (back to home), the back position reported to
 * analytics, and the detail's pause / resume state.
 */
object PageFlowManager {
    private var backFromActivity: String? = null
    private var backToDetail = false
    private var backToHome = false
    private var backPosition = 0
    private var detailPaused = false
    private var detailResumed = false

    @JvmStatic fun getBackFromActivity(): String? = backFromActivity

    /** A screen of the flow records itself when it returns to the detail. */
    @JvmStatic fun setBackFromActivity(name: String?) {
        backFromActivity = name
        backToDetail = name != null
    }

    @JvmStatic fun isBackToDetail(): Boolean = backToDetail
    @JvmStatic fun setBackToDetail(value: Boolean) { backToDetail = value }
    @JvmStatic fun isBackToHome(): Boolean = backToHome
    @JvmStatic fun setBackToHome(value: Boolean) { backToHome = value }
    @JvmStatic fun getBackPosition(): Int = backPosition
    @JvmStatic fun setBackPosition(position: Int) { backPosition = position }
    @JvmStatic fun isDetailPaused(): Boolean = detailPaused
    @JvmStatic fun setDetailPaused(value: Boolean) { detailPaused = value }
    @JvmStatic fun isDetailResumed(): Boolean = detailResumed
    @JvmStatic fun setDetailResumed(value: Boolean) { detailResumed = value }
}
