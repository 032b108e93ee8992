package com.cydelor.ai.babypredict

import android.content.Context
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.AigcApiService
import kotlinx.coroutines.launch

/**
 * Baby predict calls (babyPredictCreate / babyPredictQuery) on the AIGC service; results reach the
 * [BabyPredictCallback] set as callback, on an IO thread.
 */
class BabyPredictServer(private val mContext: Context, api: AigcApiService) : AiFaceServer(mContext, api) {
    val apiService: AigcApiService = api

    /** Creates the prediction for the two parents' uploaded [imageUrls]; [userId] goes in the userid header. */
    fun requestBabyPredict(
        userId: String,
        appSecret: String,
        imageUrls: List<String>,
        effectType: Int,
        gender: String?,
        skinColor: String,
        level: Int
    ) {
        getScope().launch {
            sendBabyPredictRequest(appSecret, imageUrls, effectType, gender, skinColor, level, userId, mContext)
        }
    }

    /** Queries the prediction [taskId]. */
    fun requestBabyPredictResult(userId: String, appSecret: String, taskId: String) {
        getScope().launch {
            sendBabyPredictResultRequest(appSecret, taskId, userId, mContext)
        }
    }
}
