package com.cydelor.plutussdk.channel

import error.AdError

/**
 * Told about each unit load of a slot: a loaded unit, or the failed param and its error.
 */
interface AdLoadListener {
    fun onAdLoaded(unit: AdUnit) {}
    fun onAdLoadFailed(param: AdLoadParam, error: AdError) {}
}
