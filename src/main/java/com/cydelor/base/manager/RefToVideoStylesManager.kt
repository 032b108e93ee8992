/*
 * Fetches the RefToVideo style list from the server and keeps a local copy through
 * RefToVideoCacheManager. One instance is created in a private holder object and exposed through
 * the companion. Errors are passed on unchanged. On success the list is cached when it is not
 * empty and then handed to onSuccess.
 */
package com.cydelor.base.manager

import android.content.Context
import com.cydelor.base.bean.RefToVideoStyleItem
import com.cydelor.base.bean.RefToVideoStyleResponse
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.utils.RefToVideoCacheManager
import com.cydelor.common.utils.LogUtil

class RefToVideoStylesManager {

    companion object {
        /**
         * The holder creates a single instance, and every read of instance returns that same
         * object.
         */
        val instance: RefToVideoStylesManager = SingletonHolder.getInstance()
    }

    private object SingletonHolder {
        private val instance = RefToVideoStylesManager()
        fun getInstance(): RefToVideoStylesManager {
            return instance
        }
    }

    /**
     * 请求RefToVideo样式列表
     * @param onError 错误回调
     * @param onSuccess 成功回调，返回样式列表
     */
    fun requestRefToImageStyleList(
        appContext: Context,
        onError: ((String) -> Unit)?,
        onSuccess: ((List<RefToVideoStyleItem>) -> Unit)?
    ) {
        ServerRequestManager.getInstance().requestRefToVideoStyleList(
            appContext,
            { errorMsg ->
                onError?.invoke(errorMsg)
            },
            { responseData: RefToVideoStyleResponse ->
                val list = responseData.data?.styleList?.toMutableList() ?: mutableListOf()
                
                // 如果请求成功但返回空列表，跳过缓存保存
                if (list.isNotEmpty()) {
                    // 保存到cache
                    val saveSuccess = RefToVideoCacheManager.saveCache(appContext, list)
                    LogUtil.debug("RefToVideoStylesManager", "RefToVideo样式缓存保存${if (saveSuccess) "成功" else "失败"}")
                } else {
                    LogUtil.warn("RefToVideoStylesManager", "请求RefToVideo样式成功但返回空列表，跳过缓存")
                }
                
                // onSuccess is called for an empty list too, after any cache write; skipping the
                // save for an empty result leaves any previously cached list in place.
                onSuccess?.invoke(list)
            }
        )
    }
}
