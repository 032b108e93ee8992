/*
 * Stores reference-to-video style items in AppSettings2 as a Gson JSON string, with a separate
 * decimal timestamp, and serves them back for ten minutes. saveCache removes null items, writes
 * the JSON first and the current time second, and reports any exception as false. loadCache parses
 * the stored JSON before it looks at the time, then drops data whose time is 0, unparsable or past
 * the window. getStyleList unwraps loadCache, and isCacheValid repeats only the age check without
 * reading the data.
 */
package com.cydelor.base.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.RefToVideoStyleItem
import com.cydelor.base.bean.RefToVideoStylesCacheResponse
import com.cydelor.common.utils.LogUtil

/**
 * 参考视频样式缓存管理器
 * 用缓存的样式列表
 */
object RefToVideoCacheManager {
    private val gson = Gson()
    /**
     * 10 * 60 * 1000 = 600,000 ms; ages up to and including this value are accepted.
     */
    private const val CACHE_EXPIRY_MILLIS: Long = 10* 60 * 1000

    /**
     * 保存RefToVideo样式缓存
     * 
     * @param context 上下文
     * @param styles 样式列表
     * @return 是否保存成功
     */
    fun saveCache(context: Context, styles: List<RefToVideoStyleItem?>?): Boolean {
        var success = false
        try {
            val currentTime: Long = System.currentTimeMillis()
            // filterNotNull gives a read-only list, so toMutableList supplies the mutable list
            // this response holds; a null argument stays null.
            var response = RefToVideoStylesCacheResponse(styles?.filterNotNull()?.toMutableList());

            AppSettings2.setRefToVideoStyleCacheData(
                gson.toJson(
                    response
                )
            )
            AppSettings2.setRefToVideoStyleCacheTime(currentTime.toString())

            // The logged size is taken from the original argument, before nulls were removed.
            LogUtil.info("RefToVideoCacheManager", "RefToVideo样式缓存保存成功，size=" + (styles?.size ?: 0))
            success = true
        } catch (e: Exception) {
            LogUtil.error("RefToVideoCacheManager", "保存RefToVideo样式缓存失败: " + e.message)
        }
        return success
    }

    /**
     * 加载RefToVideo样式缓存
     * 
     * @param context 上下文
     * @return 缓存数据，如果不存在或过期返回null
     */
    fun loadCache(context: Context): RefToVideoStylesCacheResponse? {
        val cacheJson: String = AppSettings2.refToVideoStyleCacheData

        if (cacheJson.isEmpty()) {
            return null
        }

        try {
            val response: RefToVideoStylesCacheResponse? = gson.fromJson(
                cacheJson,
                RefToVideoStylesCacheResponse::class.java
            )

            val timeStr: String = AppSettings2.refToVideoStyleCacheTime
            // An empty or non-numeric stored time falls back to 0, which counts as expired.
            var cacheTime: Long = timeStr.toLongOrNull() ?: 0L
            // Example: a time of 5,000,000 read at 5,600,000 is 600,000 old and is kept; read at
            // 5,600,001 it is dropped.
            val currentTime: Long = System.currentTimeMillis()

            // 检查是否过期
            if (cacheTime == 0L || currentTime - cacheTime > CACHE_EXPIRY_MILLIS) {
                LogUtil.warn("RefToVideoCacheManager", "RefToVideo样式缓存已过期")
                return null
            }

            return response
        } catch (e: JsonSyntaxException) {
            LogUtil.error("RefToVideoCacheManager", "RefToVideo样式缓存解析失败: " + e.message)
        } catch (e: Exception) {
            LogUtil.error("RefToVideoCacheManager", "读取RefToVideo样式缓存失败: " + e.message)
        }

        return null
    }

    /**
     * 获取RefToVideo样式列表
     * 
     * @param context 上下文
     * @return 样式列表，如果不存在返回null
     */
    fun getStyleList(context: Context): MutableList<RefToVideoStyleItem>? {
        val response = loadCache(context)
        // Returns the parsed list itself, with no copy; each call parses the JSON again, so lists
        // from separate calls are separate objects.
        return response?.styleList
    }

    /**
     * 检查缓存是否存在且未过期
     * 
     * @param context 上下文
     * @return 是否存在有效缓存
     */
    fun isCacheValid(context: Context): Boolean {
        val timeStr: String = AppSettings2.refToVideoStyleCacheTime
        val cacheTime: Long = timeStr.toLongOrNull() ?: 0L
        if (cacheTime == 0L) {
            return false
        }

        val currentTime: Long = System.currentTimeMillis()
        // Same inclusive bound as loadCache, so this and loadCache agree on freshness for the same
        // stored time.
        return currentTime - cacheTime <= CACHE_EXPIRY_MILLIS
    }
}
