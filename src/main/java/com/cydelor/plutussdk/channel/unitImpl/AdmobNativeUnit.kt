/*
 * Native unit for AdChlAdmob.AdmobNative that applies the show parameters before handing off to
 * the AdUAdmobNA show path. Each ad request it creates is built from the context's request
 * configuration.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdRequest
import com.cydelor.plutussdk.channel.AdRequestImpl
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob

class AdmobNativeUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdmob.AdmobNative,
) : AdUAdmobNA(context, param, ad) {

    override fun showAd(showParam: ShowParam) {
        // This runs first so the inherited showAd already sees this call's parameters.
        applyShowParam(showParam)
        super.showAd(showParam)
    }

    override fun createAdRequest(): AdRequest = AdRequestImpl(getAdContext().getRequestConfig())

    companion object
}
