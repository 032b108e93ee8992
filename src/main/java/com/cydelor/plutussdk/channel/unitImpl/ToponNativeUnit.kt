/*
 * Native unit for AdChlTopon.ToponNative, built on AdUToponNA. It supplies ad requests made from
 * the context's request configuration and leaves the native show to the inherited implementation.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdRequest
import com.cydelor.plutussdk.channel.AdRequestImpl
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon

class ToponNativeUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlTopon.ToponNative
) : AdUToponNA(context, param, ad) {

    override fun createNativeAdRequest(): AdRequest = AdRequestImpl(getAdContext().getRequestConfig())

    override fun showNativeAd(showParam: ShowParam) {
        // The parameters are passed through unchanged, with no extra work before the inherited
        // show.
        super.showNativeAd(showParam)
    }

    companion object
}
