package com.cydelor.base.view.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * The banner area above the home tabs. loadBanner/refresh/refreshBanner (re)load its data and
 * report the outcome to the ReqCallBack: success when BannerDataManager holds banner data for
 * this context, failure otherwise. It hides itself while it has nothing to show.
 */
class HomeBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), DefaultLifecycleObserver {

    interface ReqCallBack {
        fun onFail()
        fun onSuccess()
    }

    private var reqCallBack: ReqCallBack? = null

    fun setReqCallBack(callBack: ReqCallBack?) {
        reqCallBack = callBack
    }

    fun loadBanner() {
        if (BannerDataManager.hasBannerData(context)) {
            visibility = VISIBLE
            reqCallBack?.onSuccess()
        } else {
            visibility = GONE
            reqCallBack?.onFail()
        }
    }

    fun refresh() = loadBanner()

    fun refreshBanner() = loadBanner()
}
