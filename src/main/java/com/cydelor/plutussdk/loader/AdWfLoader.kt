/*
 * Runs a waterfall ad load for one slot. setupSlot splits the slot's params into a primary tier, a
 * secondary tier and a separate Admob set; loadAsync then runs doWaterfall in a background job
 * while a second job polls up to 60 seconds for it to finish. doWaterfall loads the tiers in order
 * through doGroupJobs, which starts each param's channel load (or reuses a pre-stored unit) and
 * waits up to 10 seconds, and it returns the first non-empty unit of the first tier that yields
 * one. Admob params are loaded at most once per waterfall, priced at the cached max price plus the
 * context's increment. loadStatusMap is shared across calls so that params still loading from an
 * earlier waterfall are skipped, and each unit result and the final depth are sent as tracking
 * events.
 */
package com.cydelor.plutussdk.loader

import android.os.Bundle
import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.awaitResult
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.SceneInfo
import event.AdTrackEvent
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import log.AdLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * AdWfLoader
 *
 * 瀑布流加载策略
 */
class AdWfLoader(
    context: AdContext,
    chlManager: AdChlManager,
    adCache: AdCache,
) : AdLoader(context, chlManager, adCache) {

    companion object {

        private const val TAG = "[Plutus]AdWfLoader"
    }

    override val type = Type.Wf

    /**
     * Reassigned on every setupSlot call. It holds only non-Admob params and keeps the configured
     * order, because the waterfall starts all of its params at once.
     */
    private var primaryGroup: MutableList<AdLoadParam> = mutableListOf<AdLoadParam>()
    /**
     * Non-Admob params from the secondary slots. doWaterfall sorts them by descending floor price
     * and splits them into tiers of at most maxConcurrent params each.
     */
    private var secondaryGroup: MutableList<AdLoadParam> = mutableListOf<AdLoadParam>()
    /**
     * Admob params from both tiers. setupSlot appends to this list with addAll instead of
     * replacing it, and doWaterfall never loads it as an ordinary tier: it is requested once, at a
     * price derived from the cache.
     */
    private var admobGroup: MutableList<AdLoadParam> = mutableListOf<AdLoadParam>()

    /**
     * Reset at the start of each doWaterfall and set by removeMaxAboveCap. Across the primary list
     * and all secondary tiers of one waterfall, only the first Max param below the cache price
     * survives that filter.
     */
    private var waterfallLoggedFirstMax = false

    /**
     * Keys have the form sceneId_channelType_unitId_adType. A value is true from the moment
     * doGroupJobs starts a network load until the channel callback arrives. A pre-stored hit
     * writes false. doWaterfall drops params whose key is true, so a unit is never loaded twice at
     * the same time by overlapping waterfalls.
     */
    internal val loadStatusMap = ConcurrentHashMap<String, Boolean>()

    /**
     * Internal passthrough that exposes the private polling helper to code outside this class,
     * with the same timeout and cost semantics.
     */
    internal suspend fun callWaitTime(timeout: Long, condition: () -> Boolean): Long = waitTime(timeout, condition)

    /**
     * Uses the unit's own load param when it has one. Otherwise it builds a fresh param from the
     * given config, using this loader's type.
     */
    internal fun callReportLoadResult(requestId: String, start: Long, result: Int, config: AdUnitConfig, out: AdUnit) =
        reportLoadResult(requestId, start, result, out.loadParam ?: buildLoadParam(config, type), out)


    /**
     * bindSceneInfo runs first because the slotInfo read on the next lines comes from the bound
     * scene. Only the first 1000 secondary slots become params. Params of either tier whose
     * channel is Admob are moved out into admobGroup.
     */
    override fun setupSlot(info: SceneInfo) {
        bindSceneInfo(info)
        val primaryParams =
            slotInfo.primarySlots.map { buildLoadParam(it, type) }
        val secondaryParams =
            slotInfo.secondarySlots.take(1000).map { buildLoadParam(it, type) }
        primaryGroup =
            (primaryParams.filterNot { it.channelType == AdChannelType.Admob }).toMutableList()
        secondaryGroup =
            (secondaryParams.filterNot { it.channelType == AdChannelType.Admob }).toMutableList()

        admobGroup.addAll(primaryParams.filter { it.channelType == AdChannelType.Admob })
        admobGroup.addAll(secondaryParams.filter { it.channelType == AdChannelType.Admob })
    }

    /**
     * isLoadFinish, isSuccess and adUnit are captured locals. The launched job writes them and the
     * returned async job reads them. If the waterfall takes longer than 60 seconds, the result is
     * whatever isSuccess holds at that moment, which is false unless the waterfall has already
     * finished.
     */
    override fun loadAsync(disableFilter: List<AdLoadParam>): Deferred<Boolean> {
        var isLoadFinish = false
        var isSuccess = false
        var adUnit: AdUnit? = null
        context.launchJob {
            val start = System.currentTimeMillis()
            val requestId = generateId()
            adUnit = doWaterfall(requestId, disableFilter)
            isSuccess = adUnit != null
            isLoadFinish = true
            // The depth event is sent from the loading job itself, once the waterfall ends, so it
            // is sent even if the waiting job has already timed out and returned.
            reportWaterfallDepth(requestId, start, adUnit)
        }
        return context.asyncJob {
            // Polls every 100 ms instead of awaiting the job, so the caller gets an answer after
            // about 60 seconds even if the waterfall is still running.
            val loadCost = waitTime(60_000) {
                isLoadFinish
            }
            context.logger.info(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] load finish, success: $isSuccess, cost: $loadCost"
            )
            return@asyncJob isSuccess
        }
    }

    /**
     * Returns 0 at once if the condition already holds. Otherwise it sleeps in 100 ms steps and
     * adds the measured wall time of each step, so the result reflects real elapsed time rather
     * than the number of steps. The condition is checked only between steps, so the result can
     * pass the timeout by up to one step. For example, with a 10000 ms timeout and a condition
     * that never holds, about 100 steps run and the result is roughly 10000.
     */
    private suspend fun waitTime(timeout: Long, condition: () -> Boolean): Long {
        var waitTime = 0L
        var tempWaitTime = 0L
        while (!condition() && waitTime < timeout) {
            tempWaitTime = System.currentTimeMillis()

            delay(100)

            waitTime += (System.currentTimeMillis() - tempWaitTime)
        }
        return waitTime
    }

    /**
     * Runs the poll inside an async job and suspends until it ends, then returns the measured
     * cost. The cost is written from inside the job and read only after awaitResult returns.
     */
    private suspend fun waitTimeout(
        group: List<AdLoadParam>,
        timeout: Long,
        condition: () -> Boolean,
    ): Long {
        var cost = 0L
        awaitResult(
            context.asyncJob {
                cost = waitTime(timeout) {
                    condition()
                }
            }
        )
        return cost
    }

    /**
     * Returns the first unit whose adType is not NONE, or null. The numbered scenarios in the
     * existing comments decide when the Admob set is loaded relative to the tiers. admobRequested
     * keeps it to a single load per waterfall, except in scenarios 0 and 3, which return right
     * after loading it. Each tier adds its measured cost to totalCost, and a secondary tier that
     * loads nothing stops the waterfall once that total reaches 60 seconds.
     */
    private suspend fun doWaterfall(
        requestId: String,
        disableFilter: List<AdLoadParam>,
    ): AdUnit? {
        for (o in loadStatusMap.entries) {
            LogUtil.debug(TAG, "[AdLoad] doWaterfall ad status,ad:${o.key},isLoading:${o.value}")
        }
        waterfallLoggedFirstMax = false
        // A param is dropped if it equals an entry of disableFilter or if its load key shows a
        // load still in flight. The same filter is applied to all three groups.
        var primaryParams = primaryGroup.filter {
            val loadKey = it.sceneId + "_" + it.channelType + "_" + it.unitId + "_" + it.adType
            val isLoading = loadStatusMap[loadKey] ?: false
            if (isLoading) {
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] ad is loading, group 1, $it"
                )
            }
            !disableFilter.contains(it) && !isLoading
        }.toMutableList()
        var secondaryParams = secondaryGroup.filter {
            val loadKey = it.sceneId + "_" + it.channelType + "_" + it.unitId + "_" + it.adType
            val isLoading = loadStatusMap[loadKey] ?: false
            if (isLoading) {
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] ad is loading, group ${it.depth}, $it"
                )
            }
            !disableFilter.contains(it) && !isLoading
        }.sortedByDescending { it.floorPrice }.toMutableList()
        val adParams = admobGroup.filter {
            val loadKey = it.sceneId + "_" + it.channelType + "_" + it.unitId + "_" + it.adType
            val isLoading = loadStatusMap[loadKey] ?: false
            if (isLoading) {
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] ad is loading, group  ${
                        it.depth
                    }, $it"
                )
            }
            !disableFilter.contains(it) && !isLoading
        }.toMutableList()

        // The Admob request price comes from the first Admob param. For example, with
        // maxCachePrice 2.0 and priceIncrement 0.1, firstPrice is 2.0 and every Admob param is set
        // to 2.1.
        val firstPrice = if (adParams.isEmpty()) 0.0 else getLoadPrice(adParams[0])
        val startTime = System.currentTimeMillis()

        //情景0:第一层和第二层都没有可加载的广告，只请求Admob
        if (primaryParams.isEmpty() && secondaryParams.isEmpty()) {
            // When the Admob set is empty, or the first Admob param should not use a floor price,
            // nothing can load and the result is null.
            if (adParams.isNotEmpty() && shouldUseFloorPrice(adParams[0])) {
                adParams.forEach {
                    val price = context.priceIncrement + firstPrice
                    it.setRequestPrice(price)
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob adUnitId:${it.unitId} 请求价格:$price"
                    )
                }
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob group 情景0 第一层和第二次都没有配置广告，请求价格:${firstPrice} start***************************"
                )
                val doJobResult = ConcurrentLinkedQueue<AdUnit?>()
                val cost = doGroupJobs(
                    1,
                    requestId,
                    startTime,
                    adParams,
                    doJobResult
                ) {
                    doJobResult.size >= adParams.size
                }
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob group 情景0 第一层和第二次都没有配置广告，请求价格:${firstPrice} cost:${cost}, finish job count: ${doJobResult.size}, cost:$cost"
                )
                // The Admob set is the only source here, so a null or NONE result from every Admob
                // param yields null.
                return doJobResult.toList().filter {
                    it != null && it.adType != AdType.NONE
                }.firstOrNull()
            } else {
                return null
            }
        }

        val maxPrice = adCache.maxCachePrice
        // Prunes Max params in place against the current cache price, before any Max param gets
        // its bid floor in prepareLoadParam.
        removeMaxAboveCap(primaryParams, maxPrice)

        //缓存中已有同类型的Max广告时，不再请求Max
        var hasCacheMax = if (!primaryParams.isEmpty()) {
            adCache.cachedParams.any {
                it.channelType == AdChannelType.Max && it.adType == primaryParams[0].adType
            }
        } else {
            false
        }
        if (hasCacheMax) {
            LogUtil.debug(TAG, "hasMaxAdInCache")
            primaryParams = primaryParams.filter { it.channelType != AdChannelType.Max }.toMutableList()
        }

        var totalCost = 0L
        var admobRequested = false

        //情景1:第一层底价最小值小于Admob请求价格时，先请求Admob
        if (!primaryParams.isEmpty() && adParams.isNotEmpty()) {
            // Admob goes first when the cheapest primary floor is below its request price. For
            // example, primary floors 1.5 and 3.0 against a firstPrice of 2.0 trigger it, because
            // 1.5 < 2.0. The Admob result is not read here: the units arrive only through the
            // shared channel callbacks and the cache, and the primary tier still loads next.
            if (primaryParams.minBy { it.floorPrice }.floorPrice < firstPrice && shouldUseFloorPrice(adParams[0])) {
                adParams.forEach {
                    val price = firstPrice + context.priceIncrement
                    it.setRequestPrice(price)
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob adUnitId:${it.unitId} floorPrice:$price"
                    )
                }
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob group 情景1 第一层设置的底价最小值是否小于上一次展示价格 floorPrice:${primaryParams.minBy { it.floorPrice }.floorPrice},请求价格:$firstPrice start***************************"
                )
                val adJobResult = ConcurrentLinkedQueue<AdUnit?>()
                val adCost = doGroupJobs(
                    1,
                    requestId,
                    startTime,
                    adParams,
                    adJobResult
                ) {
                    adJobResult.size >= adParams.size
                }
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob group 情景1 第一层设置的底价最小值是否小于上一次展示价格 floorPrice:${primaryParams.minBy { it.floorPrice }.floorPrice},请求价格:$firstPrice cost:$adCost, finish job count: ${adJobResult.size}, cost:$adCost"
                )
                totalCost += adCost
                admobRequested = true
            }
        }

        context.logger.info(
            TAG,
            AdLogger.moduleId(),
            slotId,
            "[AdLoad][$type] first group start***************************"
        )
        val primaryJobResult = ConcurrentLinkedQueue<AdUnit?>()
        val primaryCost = if (primaryParams.isEmpty()) {
            //第一层没有广告时等待一个分组的超时时间
            delay(10000)
            10000L
        } else {
            doGroupJobs(
                1,
                requestId,
                startTime,
                primaryParams,
                primaryJobResult
            ) {
                primaryJobResult.size >= primaryParams.size
            }
        }
        context.logger.info(
            TAG,
            AdLogger.moduleId(),
            slotId,
            "[AdLoad][$type] first group cost:${primaryCost}, finish job count: ${primaryJobResult.size}, cost:$primaryCost"
        )
        totalCost += primaryCost
        val cacheJob = primaryJobResult.toList().filter {
            it != null && it.adType != AdType.NONE
        }
        if (cacheJob.isNotEmpty()) {
            //情景2:第一层请求到广告，结束之前请求Admob
            if (adParams.isEmpty() || admobRequested || !shouldUseFloorPrice(adParams[0])) {
                return cacheJob.firstOrNull()
            }
            adParams.forEach {
                val price = firstPrice + context.priceIncrement
                it.setRequestPrice(price)
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob adUnitId:${it.unitId} floorPrice:$price"
                )
            }
            context.logger.info(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] admob group 情景2 第一层级请求到广告在结束之前请求admob 请求价格:$firstPrice start***************************"
            )
            val adJobResult = ConcurrentLinkedQueue<AdUnit?>()
            val adCost = doGroupJobs(
                1,
                requestId,
                startTime,
                adParams,
                adJobResult
            ) {
                adJobResult.size >= adParams.size
            }
            context.logger.info(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] admob group 情景2 第一层级请求到广告在结束之前请求admob 请求价格:$firstPrice cost:$adCost, finish job count: ${adJobResult.size}, cost:$adCost"
            )
            val adLoaded = adJobResult.toList().filter {
                it != null && it.adType != AdType.NONE
            }
            return if (adLoaded.isNotEmpty()) adLoaded.firstOrNull() else cacheJob.firstOrNull()
        }

        // Read again after the primary tier, because that tier's loads can have changed the cache.
        // It is the cap applied to every secondary tier.
        val normalMaxPrice = adCache.maxCachePrice
        // hasCacheMax is recomputed only when secondary params exist. It is matched against the
        // adType of the first secondary param.
        if (!secondaryParams.isEmpty()) {
            hasCacheMax = adCache.cachedParams.any {
                it.channelType == AdChannelType.Max && it.adType == secondaryParams[0].adType
            }
        }
        if (hasCacheMax) {
            LogUtil.debug(TAG, "hasMaxAdInCache")
            secondaryParams = secondaryParams.filter { it.channelType != AdChannelType.Max }.toMutableList()
        }
        if (secondaryParams.isEmpty()) {
            context.logger.info(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] no normal group"
            )
            //情景3:第二层没有广告，结束之前请求Admob
            if (adParams.isNotEmpty() && !admobRequested && shouldUseFloorPrice(adParams[0])) {
                adParams.forEach {
                    val price = context.priceIncrement + firstPrice
                    it.setRequestPrice(price)
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob adUnitId:${it.unitId} floorPrice:$price"
                    )
                }
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob group 情景3 第二层级没有配置广告在结束之前请求admob，请求价格:$firstPrice start***************************"
                )
                val adJobResult = ConcurrentLinkedQueue<AdUnit?>()
                val adCost = doGroupJobs(
                    1,
                    requestId,
                    startTime,
                    adParams,
                    adJobResult
                ) {
                    adJobResult.size >= adParams.size
                }
                context.logger.info(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] admob group 情景3 第二层级没有配置广告在结束之前请求admob，请求价格:$firstPrice cost:$adCost, finish job count: ${adJobResult.size}, cost:$adCost"
                )
                return adJobResult.toList().filter {
                    it != null && it.adType != AdType.NONE
                }.firstOrNull()
            }
            return null
        }

        // A configured concurrency of 0 or less is treated as 1, so chunked always gets a positive
        // size. For example, 5 secondary params with maxConcurrent 2 form tiers of 2, 2 and 1,
        // numbered 2, 3 and 4 in logs and tracking.
        val maxConcurrent = maxOf(1, slotInfo.maxConcurrent)
        context.logger.info(
            TAG,
            AdLogger.moduleId(),
            slotId,
            "[AdLoad][$type] normal group maxConcurrent: $maxConcurrent"
        )
        //第二层按并发数分组依次加载
        val normalGroups = secondaryParams.chunked(maxConcurrent)
        for (index in normalGroups.indices) {
            val groupIndex = index + 2
            var group = normalGroups[index] as MutableList<AdLoadParam>
            // Modifies the chunk itself. It uses the same first-Max flag as the primary list, so
            // the first below-cap Max param kept there makes every later one here be removed.
            removeMaxAboveCap(group, normalMaxPrice)
            if (hasCacheMax) {
                LogUtil.debug(TAG, "hasMaxAdInCache")
                group = group.filter { it.channelType != AdChannelType.Max }.toMutableList()
            }
            val groupJobResult = ConcurrentLinkedQueue<AdUnit?>()

            //情景4:本层底价最小值小于Admob请求价格时，先请求Admob
            if (!group.isEmpty() && adParams.isNotEmpty()) {
                // Same rule as scenario 1, but skipped once Admob has already been requested in
                // this waterfall.
                if (group.minBy { it.floorPrice }.floorPrice < firstPrice && !admobRequested && shouldUseFloorPrice(adParams[0])) {
                    adParams.forEach {
                        val price = context.priceIncrement + firstPrice
                        it.setRequestPrice(price)
                        context.logger.info(
                            TAG,
                            AdLogger.moduleId(),
                            slotId,
                            "[AdLoad][$type] admob adUnitId:${it.unitId} floorPrice:$price"
                        )
                    }
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob group 情景4 第${groupIndex}层设置的底价最小值是否小于上一次展示价格 floorPrice:${group.minBy { it.floorPrice }.floorPrice},请求价格:$firstPrice  start***************************"
                    )
                    val adJobResult = ConcurrentLinkedQueue<AdUnit?>()
                    val adCost = doGroupJobs(
                        1,
                        requestId,
                        startTime,
                        adParams,
                        adJobResult
                    ) {
                        adJobResult.size >= adParams.size
                    }
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob group 情景4 第${groupIndex}层设置的底价最小值是否小于库存最大值 floorPrice:${group.minBy { it.floorPrice }.floorPrice},请求价格:$firstPrice  cost:$adCost, finish job count: ${adJobResult.size}, cost:$adCost"
                    )
                    totalCost += adCost
                    admobRequested = true
                }
            }

            context.logger.info(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] normal group $groupIndex start***************************"
            )
            // If Max filtering left the tier empty, the condition holds at once and the wait costs
            // 0 ms.
            val groupCost = doGroupJobs(
                groupIndex,
                requestId,
                startTime,
                group,
                groupJobResult
            ) {
                // Completes early only when every param in the tier has reported, whether it
                // loaded or not. Otherwise it returns after about 10 seconds.
                groupJobResult.size >= group.size
            }
            context.logger.info(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] normal group $groupIndex cost:$groupCost, finish job count: ${groupJobResult.size}"
            )
            totalCost += groupCost
            val groupLoaded = groupJobResult.toList().filter {
                it != null && it.adType != AdType.NONE
            }
            if (groupLoaded.isNotEmpty()) {
                //情景5:本层请求到广告，结束之前请求Admob
                if (adParams.isNotEmpty() && !admobRequested && shouldUseFloorPrice(adParams[0])) {
                    adParams.forEach {
                        val price = firstPrice + context.priceIncrement
                        it.setRequestPrice(price)
                        context.logger.info(
                            TAG,
                            AdLogger.moduleId(),
                            slotId,
                            "[AdLoad][$type] admob adUnitId:${it.unitId} floorPrice:$price"
                        )
                    }
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob group 情景5 第${groupIndex}层级请求到广告在结束之前请求admob 请求价格:$firstPrice  start***************************"
                    )
                    val adJobResult = ConcurrentLinkedQueue<AdUnit?>()
                    val adCost = doGroupJobs(
                        1,
                        requestId,
                        startTime,
                        adParams,
                        adJobResult
                    ) {
                        adJobResult.size >= adParams.size
                    }
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob group 情景5 第${groupIndex}层级请求到广告在结束之前请求admob 请求价格:$firstPrice  cost:$adCost, finish job count: ${adJobResult.size}, cost:$adCost"
                    )
                    val adLoaded = adJobResult.toList().filter {
                        it != null && it.adType != AdType.NONE
                    }
                    return if (adLoaded.isNotEmpty()) adLoaded.firstOrNull() else groupLoaded.firstOrNull()
                }
                return groupLoaded.firstOrNull()
            }
            // This is the last secondary tier. If Admob is not eligible, the waterfall ends here
            // with null.
            if (index + 1 == normalGroups.size) {
                //情景6:第二层都没有请求到广告，最后请求Admob
                if (adParams.isNotEmpty() && !admobRequested && shouldUseFloorPrice(adParams[0])) {
                    adParams.forEach {
                        val price = firstPrice + context.priceIncrement
                        it.setRequestPrice(price)
                        context.logger.info(
                            TAG,
                            AdLogger.moduleId(),
                            slotId,
                            "[AdLoad][$type] admob adUnitId:${it.unitId} floorPrice:$price"
                        )
                    }
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob group 情景6 非第一层级为空请求admob,请求价格:$firstPrice  start***************************"
                    )
                    val adJobResult = ConcurrentLinkedQueue<AdUnit?>()
                    val adCost = doGroupJobs(
                        1,
                        requestId,
                        startTime,
                        adParams,
                        adJobResult
                    ) {
                        adJobResult.size >= adParams.size
                    }
                    context.logger.info(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] admob group 情景6 非第一层级为空请求admob,请求价格:$firstPrice  cost:$adCost, finish job count: ${adJobResult.size}, cost:$adCost"
                    )
                    return adJobResult.toList().filter {
                        it != null && it.adType != AdType.NONE
                    }.firstOrNull()
                }
                return null
            }
            // Checked only after a tier that loaded nothing. Because each tier waits at most about
            // 10 seconds, a long run of tiers ends here once the accumulated tier and Admob costs
            // reach 60 seconds.
            if (totalCost >= 60000L) {
                return null
            }
        }
        return null
    }

    /**
     * Only Max params are affected. A Max param whose ecpm is at or above maxPrice is always kept.
     * Of those below it, only the first one seen while waterfallLoggedFirstMax is still false is
     * kept, and each later one is removed. For example, with maxPrice 2.0 and Max ecpms 1.0, 1.5
     * and 3.0, the 1.0 param is kept, the 1.5 param is removed and the 3.0 param is kept.
     */
    private fun removeMaxAboveCap(list: MutableList<AdLoadParam>, maxPrice: Double) {
        // Removals are collected first and applied after the loop, so the list is not changed
        // while forEach walks it.
        val removeChannels = mutableListOf<AdLoadParam>()
        list.forEach {
            if (it.channelType == AdChannelType.Max) {
                if (it.ecpm < maxPrice) {
                    if (!waterfallLoggedFirstMax) {
                        waterfallLoggedFirstMax = true
                        LogUtil.debug(
                            TAG,
                            "the first max param ecpm lower maxCachePrice $maxPrice, $it"

                        )
                    } else {
                        removeChannels.add(it)

                        LogUtil.debug(
                            TAG,
                            "max param ecpm lower maxCachePrice $maxPrice, ignore, $it"
                        )
                    }
                } else {
                    LogUtil.debug(
                        TAG,
                        "the first max param ecpm higher maxCachePrice $maxPrice, $it"

                    )
                }
            }
        }
        list.removeAll(removeChannels)
    }

    /**
     * For SP params, a cache price of 0 or less falls back to the param's own ecpm. Every other
     * type uses the cache price as is, which can be 0 when the cache holds nothing priced.
     */
    private fun getLoadPrice(adLoadParam: AdLoadParam): Double {
        // Admob 特殊处理
        return if (adLoadParam.adType == AdType.SP) {
            if (adCache.maxCachePrice > 0) adCache.maxCachePrice else adLoadParam.ecpm
        } else {
            adCache.maxCachePrice
        }
    }

    /**
     * Admob pricing and loading are gated on this. SP params always qualify; other types qualify
     * only while the cache holds a positive max price.
     */
    private fun shouldUseFloorPrice(adLoadParam: AdLoadParam): Boolean {
        return adLoadParam.adType == AdType.SP || adCache.maxCachePrice > 0
    }

    /**
     * Runs inside the load job just before the channel load, so each retry starts from a reset
     * param with the current listener and a floor based on the latest cache price.
     */
    private fun prepareLoadParam(param: AdLoadParam) {
        param.reset()

        listener?.let { param.setListener(it) }
        if (param.channelType == AdChannelType.Max) {
            val maxPrice = adCache.maxCachePrice
            // 取底价的最大值
            if (param.ecpm >= maxPrice) {
                // 底价多出的小数
                val appendPrice = Math.random() * 0.19 + 0.01

                val price = param.ecpm + appendPrice
                param.setBidFloor(price)
                context.logger.debug(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] load ad max, maxCachePrice: $maxPrice, floorPrice $price, $param"
                )
            } else {
                // When ecpm is below the cache price, the floor is the cache price itself, with no
                // random amount added.
                param.setBidFloor(maxPrice)
                context.logger.debug(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] load ad max, maxCachePrice: $maxPrice, $param"
                )
            }
        }
    }

    /**
     * Pre-stored units are reported synchronously with status 2. All other params start their
     * network loads concurrently, and each result is added to out when the channel callback fires.
     * The condition lets the caller end the 10 second wait early, usually once out holds one entry
     * per param. Units that arrive after the wait returns still update loadStatusMap and are still
     * reported, but the caller no longer reads them.
     */
    private suspend fun doGroupJobs(
        currentGroup: Int,
        requestId: String,
        start: Long,
        group: List<AdLoadParam>,
        out: ConcurrentLinkedQueue<AdUnit?>,
        condition: () -> Boolean,
    ): Long {
        group.forEach { it ->
            val sceneImpKey = it.sceneId + "_" + it.channelType + "_" + it.unitId + "_" + it.adType
            val preStoredUnit = adCache.findPreStored(it)
            if (preStoredUnit != null) {
                // A pre-stored unit from Topon is not reused. The param falls through to a normal
                // network load.
                if (preStoredUnit.channelType != AdChannelType.Topon) {
                    context.logger.notice(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] preStoreCache has ad, $it"
                    )
                    if (preStoredUnit.adType != AdType.NONE) {
                        // 非空广告，覆盖缓存
                        adCache.updateCache(preStoredUnit)
                    }
                    // A reused unit counts as a finished result, so it fills a slot in out and
                    // clears the loading flag just like a completed network load.
                    loadStatusMap[sceneImpKey] = false
                    out.add(preStoredUnit)
                    reportLoadResult(requestId, start, 2, it, preStoredUnit)
                    return@forEach
                }else{
                    context.logger.notice(
                        TAG,
                        AdLogger.moduleId(),
                        slotId,
                        "[AdLoad][$type] preStoreCache has ad is topon reload, $it"
                    )
                }
            }
            // The flag is set before the job launches, so a doWaterfall that starts at the same
            // moment already sees this param as loading and skips it.
            loadStatusMap[sceneImpKey] = true
            context.launchJob {
                prepareLoadParam(it)
                context.logger.notice(
                    TAG,
                    AdLogger.moduleId(),
                    slotId,
                    "[AdLoad][$type] load ad start, ${it.toString()}"
                )
                val channel = chlManager.getChannel(it.channelType)
                // The callback is the only place that clears the flag and fills out for a network
                // load. A channel that never calls back leaves the key marked as loading.
                channel.load(it) { unit ->
                    loadStatusMap[sceneImpKey] = false
                    out.add(unit)
                    reportLoadResult(requestId, start, 1, it, unit)
                }
            }
        }
        return waitTimeout(group, 10000L, condition)
    }


    /**
     * status is the status sent on success: 1 for a network load, 2 for a pre-stored unit.
     * Failures always send 0 and no ad name.
     */
    private fun reportLoadResult(
        requestId: String,
        start: Long,
        status: Int,
        param: AdLoadParam,
        out: AdUnit,
    ) {
        // Measured from the start time passed in by the caller, which is the waterfall's start, so
        // the reported cost includes time spent in earlier tiers.
        val cost = System.currentTimeMillis() - start
        if (out.adType == AdType.NONE) {
            context.logger.error(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type] load ad failure, cost: $cost, $param, ${out.errorMsg}"
            )
            reportUnitLatency(requestId, cost, 0, null, param)
        } else {
            context.logger.notice(
                TAG,
                AdLogger.moduleId(),
                slotId,
                "[AdLoad][$type][${out.channelType}-${out.sourceName}] load ad success, cost: $cost, from: $status, $param"
            )
            reportUnitLatency(requestId, cost, status, out.sourceName, param)
        }
    }


    protected fun reportUnitLatency(
        requestId: String,
        cost: Long,
        status: Int,
        adName: String?,
        param: AdLoadParam,
    ) {
        // Only costs from 1 ms up to just under 60 seconds are tracked. Zero, negative or longer
        // costs send no event.
        if (cost in 1..<60 * 1000) {
            val bundle = Bundle()
            // When there is a source name, the adn field is the channel value followed by a dash
            // and that name. When the name is null or empty, it is the channel value alone.
            bundle.putString(
                "adn", (param.channelType.value) + when {
                    TextUtils.isEmpty(adName) -> ""
                    else -> "-$adName"
                }
            )
            bundle.putLong("time", cost)
            bundle.putString("ad_type", param.adType.value)
            bundle.putString("request_id", requestId)
            bundle.putInt("status", status)
            bundle.putString("unitID", param.unitId)
            bundle.putString("adid", slotInfo.adId.toString())
            val event = AdTrackEvent.create("waterfall_unit_latency", bundle)
            context.trackEvent(event)

            LogUtil.info(TAG, "unit latency bundle: $bundle")
        }
    }

    /**
     * Sent once per waterfall. The adn field is null when no unit loaded. The depth is -1 when
     * there is no unit or the unit has no load param.
     */
    private fun reportWaterfallDepth(requestId: String, start: Long, out: AdUnit?) {
        val cost = System.currentTimeMillis() - start
        val adName = out?.let {
            if (TextUtils.isEmpty(it.sourceName)) {
                it.channelType.value
            } else {
                "${it.channelType.value}-${it.sourceName}"
            }
        }
        val depth = out?.loadParam?.depth ?: -1
        val bundle = Bundle()
        bundle.putString("adid", slotInfo.adId.toString())
        bundle.putString("adn", adName)
        bundle.putInt("depth", depth)
        bundle.putLong("time", cost)
        val event = AdTrackEvent.create("waterfall_depth", bundle)
        context.trackEvent(event)
    }
}
