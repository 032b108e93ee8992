/*
 * Stores a list of reference-to-image style items in AppSettings2 as a JSON string, with the save
 * time as a decimal string, and returns it only within a ten-minute window. saveCache drops null
 * items, serializes them with one shared Gson, then writes the data and then the time. loadCache
 * parses the JSON and returns null if the time is missing, not numeric or too old. getStyleList
 * builds on loadCache, while isCacheValid reads only the time.
 */
package com.cydelor.base.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.RefToImageStyleItem
import com.cydelor.base.bean.RefToImageStylesCacheResponse
import com.cydelor.common.utils.LogUtil

object RefToImageCacheManager {
    private val gson = Gson()
    /**
     * 10 * 60 * 1000 = 600,000 ms, ten minutes; an age of exactly 600,000 ms still counts as fresh
     * in both loadCache and isCacheValid.
     */
    private const val CACHE_EXPIRY_MILLIS: Long = 10 * 60 * 1000

    fun saveCache(context: Context, styles: List<RefToImageStyleItem?>?): Boolean {
        var success = false
        try {
            val currentTime: Long = System.currentTimeMillis()
            // A null styles argument gives a response whose list is null, not an empty list.
            var response = RefToImageStylesCacheResponse(styles?.filterNotNull());

            AppSettings2.setRefToImageStyleCacheData(
                gson.toJson(
                    response
                )
            )
            AppSettings2.setRefToImageStyleCacheTime(currentTime.toString())

            LogUtil.info("RefToImageCacheManager", "RefToImage样式缓存保存成功，size=" + (styles?.size ?: 0))
            success = true
        } catch (e: Exception) {
            LogUtil.error("RefToImageCacheManager", "保存RefToImage样式缓存失败: " + e.message)
        }
        return success
    }

    fun loadCache(context: Context): RefToImageStylesCacheResponse? {
        val cacheJson: String = AppSettings2.refToImageStyleCacheData

        if (cacheJson.isEmpty()) {
            return null
        }

        try {
            val response: RefToImageStylesCacheResponse? = gson.fromJson(
                cacheJson,
                RefToImageStylesCacheResponse::class.java
            )

            val timeStr: String = AppSettings2.refToImageStyleCacheTime
            // A missing or non-numeric time becomes 0, which the check below treats as expired.
            var cacheTime: Long = timeStr.toLongOrNull() ?: 0L
            // Example: saved at 1,000,000 and read at 1,700,000 gives an age of 700,000 > 600,000,
            // so null is returned.
            val currentTime: Long = System.currentTimeMillis()

            // 检查是否过期
            if (cacheTime == 0L || currentTime - cacheTime > CACHE_EXPIRY_MILLIS) {
                LogUtil.warn("RefToImageCacheManager", "RefToImage样式缓存已过期")
                return null
            }

            return response
        } catch (e: JsonSyntaxException) {
            LogUtil.error("RefToImageCacheManager", "RefToImage样式缓存解析失败: " + e.message)
        } catch (e: Exception) {
            LogUtil.error("RefToImageCacheManager", "读取RefToImage样式缓存失败: " + e.message)
        }

        return null
    }

    fun getStyleList(context: Context): MutableList<RefToImageStyleItem>? {
        val response = loadCache(context)
        // The list is copied, so callers can edit it without changing the parsed response.
        return response?.styleList?.toMutableList()
    }

    /**
     * Checks age only and never parses the JSON, so true does not mean loadCache will succeed.
     */
    fun isCacheValid(context: Context): Boolean {
        val timeStr: String = AppSettings2.refToImageStyleCacheTime
        val cacheTime: Long = timeStr.toLongOrNull() ?: 0L
        if (cacheTime == 0L) {
            return false
        }

        val currentTime: Long = System.currentTimeMillis()
        return currentTime - cacheTime <= CACHE_EXPIRY_MILLIS
    }
}
