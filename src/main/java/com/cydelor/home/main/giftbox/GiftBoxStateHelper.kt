package com.cydelor.home.main.giftbox

import com.cydelor.common.utils.LogUtil

/**
 * Holds the gift-box state of the home screen for its lifetime; home releases it when it is left
 * for the subscribe or setting page or destroyed.
 */
class GiftBoxStateHelper private constructor() {

    companion object {
        private const val TAG = "GiftBoxStateHelper"
        private val shared by lazy { GiftBoxStateHelper() }

        @JvmStatic
        fun getInstance(): GiftBoxStateHelper = shared
    }

    fun release() {
        LogUtil.log(TAG, "release")
    }
}
