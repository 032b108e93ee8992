package com.cydelor.base

import android.content.Context

/** Whether shared and saved videos carry the app's watermark: every user but a VIP gets it. */
class WaterMarkConfig private constructor() {

    fun needWaterMark(context: Context): Boolean = !AppSettings2.isVip(false)

    companion object {
        private val instance = WaterMarkConfig()

        @JvmStatic
        fun getInstance(): WaterMarkConfig = instance
    }
}
