/*
 * Fetches the RefToImage style list from the server and keeps a local copy through
 * RefToImageCacheManager. One instance is created in a private holder object and exposed through
 * the companion. Errors are passed on unchanged. On success the list is cached when it is not
 * empty and then handed to onSuccess.
 */
package com.cydelor.base.manager

import android.content.Context
import com.cydelor.base.bean.RefToImageStyleItem
import com.cydelor.base.bean.RefToImageStyleResponse
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.utils.RefToImageCacheManager
import com.cydelor.common.utils.LogUtil

class RefToImageStylesManager {

    companion object {
        /**
         * The holder creates a single instance, and every read of instance returns that same
         * object.
         */
        val instance: RefToImageStylesManager = SingletonHolder.getInstance()
    }

    private object SingletonHolder {
        private val instance = RefToImageStylesManager()

        fun getInstance(): RefToImageStylesManager {
            return instance
        }
    }

    /**
     * 请求RefToImage样式列表
     * @param onError 错误回调
     * @param onSuccess 成功回调，返回样式列表
     */
    fun requestRefToImageStyleList(
        appContext: Context,
        onError: ((String) -> Unit)?,
        onSuccess: ((List<RefToImageStyleItem>) -> Unit)?
    ) {
        ServerRequestManager.getInstance().requestRefToImageStyleList(
            appContext,
            { errorMsg ->
                onError?.invoke(errorMsg)
            },
            { responseData: RefToImageStyleResponse ->
                val list = responseData.styleList?.toMutableList() ?: mutableListOf()
                
                // 如果请求成功但返回空列表，跳过缓存保存
                if (list.isNotEmpty()) {
                    // 保存到cache
                    val saveSuccess = RefToImageCacheManager.saveCache(appContext, list)
                    LogUtil.debug("RefToImageStylesManager", "RefToImage样式缓存保存${if (saveSuccess) "成功" else "失败"}")
                } else {
                    LogUtil.warn("RefToImageStylesManager", "请求RefToImage样式成功但返回空列表，跳过缓存")
                }
                
                // onSuccess is called for an empty list too, after any cache write; skipping the
                // save for an empty result leaves any previously cached list in place.
                onSuccess?.invoke(list)
            }
        )
    }
}
