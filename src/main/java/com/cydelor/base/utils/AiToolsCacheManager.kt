/*
 * Stores one AiToolsResponse as JSON in AppSettings2, along with a separate save-time string in
 * milliseconds. It hands the response back only while it is at most 24 hours old. saveCache stamps
 * the time and writes both values. loadCachedResponse parses the JSON and checks its age.
 * isCacheValid checks only the time string. getCachedAiLabGroups builds on loadCachedResponse.
 */
package com.cydelor.base.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.AiLabGroup
import com.cydelor.base.bean.AiToolsResponse
import com.cydelor.common.utils.LogUtil

/**
 * AI工具数据缓存管理器
 * 负责AI工具栏数据的本地缓存存储和读取
 */
object AiToolsCacheManager {
    private val gson = Gson()
    
    /**
     * 保存AI工具数据到本地缓存
     */
    fun saveCache(context: Context, aiToolsResponse: AiToolsResponse): Boolean {
        try {
            val cacheTime = System.currentTimeMillis()
            // The time is set before serializing, so the JSON carries its own copy.
            // loadCachedResponse falls back to that copy when the separate time string cannot be
            // parsed.
            aiToolsResponse.cacheTime = cacheTime
            val jsonData = gson.toJson(aiToolsResponse)
            
            AppSettings2.settings.setAiToolCacheDataHome(jsonData)
            AppSettings2.settings.setAiToolCacheDataTime(cacheTime.toString())
            
            LogUtil.i("AiToolsCacheManager", "AI工具数据缓存保存成功")
            return true
            
        } catch (e: Exception) {
            LogUtil.e("AiToolsCacheManager", "保存AI工具数据缓存失败: ${e.message}")
            e.printStackTrace()
            return false
        }
    }
    /**
     * 从本地缓存读取AI工具数据
     */
    fun loadCachedResponse(context: Context): AiToolsResponse? {
        LogUtil.d("AiToolsCacheManager", "开始获取AI工具缓存数据")
        
        return try {
            val cachedData = AppSettings2.settings.aiToolCacheDataHome
            if (cachedData.isEmpty()) {
                LogUtil.i("AiToolsCacheManager", "缓存数据为空")
                return null
            }

            val response = gson.fromJson(cachedData, AiToolsResponse::class.java)
            if (response == null) {
                LogUtil.e("AiToolsCacheManager", "缓存数据解析失败")
                return null
            }

            val cacheTimeStr = AppSettings2.settings.aiToolCacheDataTime
            // If the time string is "abc", toLongOrNull fails and the time inside the JSON is
            // used. That time is then written back onto the returned object.
            val cacheTime = cacheTimeStr.toLongOrNull() ?: response.cacheTime
            response.cacheTime = cacheTime
            
            // 检查缓存是否过期（24小时）
            val currentTime = System.currentTimeMillis()
            val cacheAge = currentTime - cacheTime
            
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. Saved at 10:00 and read at 11:00 the next day,
            // the age is 90,000,000 ms, so null is returned and the log shows 25 hours. A zero
            // time gives an age of roughly the whole epoch, which also counts as expired.
            if (cacheAge > 24 * 60 * 60 * 1000) {
                LogUtil.i("AiToolsCacheManager", "缓存已过期，缓存时间: ${cacheAge / 1000 / 60 / 60}小时前")
                return null
            }
            
            LogUtil.i("AiToolsCacheManager", "成功获取AI工具缓存数据")
            response
            
        } catch (jsonEx: JsonSyntaxException) {
            LogUtil.e("AiToolsCacheManager", "JSON解析异常: ${jsonEx.message}")
            null
        } catch (e: Exception) {
            LogUtil.e("AiToolsCacheManager", "获取AI工具缓存数据失败: ${e.message}")
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 检查缓存是否有效
     */
    fun isCacheValid(context: Context): Boolean {
        return try {
            val cacheTimeStr = AppSettings2.settings.aiToolCacheDataTime
            val cacheTime = cacheTimeStr.toLongOrNull() ?: 0L
            val currentTime = System.currentTimeMillis()
            
            // A missing or unparsable time counts as invalid, with no fallback to the JSON. An age
            // of exactly 86,400,000 ms still passes.
            cacheTime != 0L && 
            (currentTime - cacheTime) <= 24 * 60 * 60 * 1000
        } catch (e: Exception) {
            LogUtil.e("AiToolsCacheManager", "检查缓存有效性失败: ${e.message}")
            false
        }
    }
    
    /**
     * 获取缓存的AI实验室分组数据
     */
    fun getCachedAiLabGroups(context: Context): List<AiLabGroup>? {
        val cachedResponse = loadCachedResponse(context)
        // A null response, a null list and an empty list all give null, so callers never receive
        // an empty list.
        return if (cachedResponse?.aiLabGroupList != null && cachedResponse.aiLabGroupList?.isNotEmpty() == true) {
            cachedResponse.aiLabGroupList
        }  else {
            LogUtil.w("AiToolsCacheManager", "获取AI实验室分组失败或返回空列表")
            null
        }
    }
}
