/*
 * Sends one show event per template as list items become visible in a RecyclerView, but only once
 * that template has reported itself loaded. reportVisibleRange reads the visible range from the
 * layout manager and feeds it to onVisiblePositionChanged, which chooses the positions to report.
 * reportPositions sends loaded items and parks the rest in pendingTemplates until onTemplateLoaded
 * releases them. trackedResIds keeps each non-zero resId from being sent twice until reset, and
 * nothing is reported while items or recyclerView is null.
 */
package com.cydelor.base.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.LogUtil
import app.analytics.AnalyticsTracker

class TemplateShowTracker {
    companion object{
        private const val TAG = "TemplateShowTracker"
    }
    var items: List<TemplateItem>? = null
    var recyclerView: RecyclerView? = null
    /**
     * Set when no position could be read; resumeDeferredRefresh then retries once.
     */
    private var pendingRefresh = false

    /**
     * Never cleared, not even by reset, so once an item is loaded it is reported as soon as its
     * position is visible.
     */
    private val loadedTemplates = HashSet<TemplateItem>()
    /**
     * Holds only the latest reported batch, because reportPositions clears it on each call; an
     * item scrolled past before it loads is dropped when it loads.
     */
    private val pendingTemplates = HashSet<TemplateItem>()
    private val trackedResIds = HashSet<Int>()

    private val previousPositions = HashSet<Int>()
    private val currentPositions = HashSet<Int>()

    var fromPage: String = "home"
    /**
     * Reports only when the new range holds a position not in the previous one. Example: a first
     * call with 0..3 reports {0,1,2,3}; then 2..5 reports {2,3,4,5} plus the left-behind {0,1};
     * then 2..4 is already covered by {2..5} and sends nothing. Re-sent positions are held back by
     * the resId check in reportTemplateShow.
     */
    private val onVisiblePositionChanged: (first: Int, last: Int) -> Unit = { first, last ->
        currentPositions.clear()
        (first..last).forEach { currentPositions.add(it) }
        // 报现数据在此区间展现过
        LogUtil.debug(TAG, "Position Range previous=$previousPositions, current=$currentPositions")
        val shouldUpdate =
            previousPositions.isEmpty() || !previousPositions.containsAll(currentPositions)
        if (shouldUpdate) {
            if (previousPositions.isEmpty()) {
                reportPositions(currentPositions)
            } else {
                // 上报展现过到现在未过下标
                val inPrevOutCur = previousPositions.subtract(currentPositions)
                if (inPrevOutCur.isNotEmpty()) {
                    val notShowPos = currentPositions.plus(inPrevOutCur)
                    reportPositions(notShowPos)
                } else {
                    reportPositions(currentPositions)
                }
            }
            // The baseline moves only when something was sent, so a shrinking range keeps the
            // wider baseline.
            previousPositions.clear()
            previousPositions.addAll(currentPositions)
        }
    }

    private fun reportTemplateShow(item: TemplateItem) {
        val tempResId = item.resId
        // A resId of 0 skips the duplicate check, so such items are sent every time their position
        // is reported; add returns false for a resId that was already sent.
        if (tempResId != 0 && !trackedResIds.add(tempResId)) {
            return
        }
        // Items with listType 1 go out as a native show event keyed by group, sending the literal
        // null when the group is missing.
        if (item.listType != 1) {
            LogUtil.debug(TAG,"Template doEvent =${item.resId}")
            LogUtil.info("main_template_show", "track template resId=${item.resId} group=${item.groupName} name=${item.fileName}")
             AnalyticsTracker.trackEventWithParams(
                 "main_templates_show",
                 mapOf(
                     "template" to "${item.groupName}_${item.fileName}",
                     "play_type" to item.category.toString(),
                     "from" to fromPage,
                 )
             )
        } else {
            LogUtil.debug(TAG, "Template doEvent = diversion_filmora")
            val group = item.groupName
            AnalyticsTracker.trackEventWithParam("main_native_show", "group", group?:"null")
        }
    }

    private fun reportPositions(positions: Set<Int>) {
        LogUtil.debug(TAG,"Position doEvent =$positions")
        pendingTemplates.clear()
        positions.forEach { position ->
            val item = items?.getOrNull(position) ?: return@forEach
            if (loadedTemplates.contains(item)) {
                reportTemplateShow(item)
            } else {
                // 模板未加载，回调之后上报
                LogUtil.debug(TAG, "Template ${item.resId} NOT loaded, waiting...")
                pendingTemplates.add(item)
            }
        }
    }

    fun reportVisibleRange() {
        val recyclerView = recyclerView ?: return
        when (val layoutManager = recyclerView.layoutManager) {
            is StaggeredGridLayoutManager -> {
                // Two spans are read; the smallest first and largest last fully visible positions
                // bound the range. If only one side is -1, the range still starts at -1, and
                // getOrNull skips that position.
                val firstVisiblePositions = IntArray(2)
                layoutManager.findFirstCompletelyVisibleItemPositions(firstVisiblePositions)
                val minFirstCompleteVisiblePosition = firstVisiblePositions.min()
                val lastVisiblePositions = IntArray(2)
                layoutManager.findLastCompletelyVisibleItemPositions(lastVisiblePositions)
                val maxLastCompleteVisiblePosition = lastVisiblePositions.max()

                if (minFirstCompleteVisiblePosition < 0 && maxLastCompleteVisiblePosition < 0) {
                    pendingRefresh = true
                } else {
                    onVisiblePositionChanged.invoke(
                        minFirstCompleteVisiblePosition,
                        maxLastCompleteVisiblePosition
                    )
                }
            }

            is LinearLayoutManager -> {
                val minFirstCompleteVisiblePosition =
                    layoutManager.findFirstVisibleItemPosition()
                val maxLastCompleteVisiblePosition =
                    layoutManager.findLastVisibleItemPosition()
                // Both values being -1 means nothing is laid out yet, so the report is deferred.
                if (minFirstCompleteVisiblePosition < 0 && maxLastCompleteVisiblePosition < 0) {
                    pendingRefresh = true
                } else {
                    onVisiblePositionChanged.invoke(
                        minFirstCompleteVisiblePosition,
                        maxLastCompleteVisiblePosition
                    )
                }
            }

            else -> {
                LogUtil.warn(TAG, "layoutManager ${recyclerView.layoutManager}")
            }
        }
    }

    /**
     * Forgets the range baseline, the waiting items and the sent resIds, so the next pass re-sends
     * everything visible; loaded templates and pendingRefresh are kept.
     */
    fun reset() {
        LogUtil.debug(TAG, "Clear all!")
        previousPositions.clear()
        pendingTemplates.clear()
        trackedResIds.clear()
    }

    /**
     * Posts the re-read to the RecyclerView's queue instead of running it inline; with no
     * recyclerView, the flag is cleared and nothing happens.
     */
    fun resumeDeferredRefresh() {
        if (pendingRefresh) {
            pendingRefresh = false
            recyclerView?.post {
                reportVisibleRange()
            }
        }
    }

    fun onTemplateLoaded(template: TemplateItem) {
        if (loadedTemplates.contains(template)) {
            LogUtil.debug(TAG, "Template ${template.resId} already loaded before!")
            return
        }
        loadedTemplates.add(template)
        if (pendingTemplates.contains(template)) {
            LogUtil.debug(TAG, "Template ${template.resId} Loaded Now!")
            pendingTemplates.remove(template)
            reportTemplateShow(template)
        } else {
            LogUtil.debug(TAG, "Template ${template.resId} Dropped!")
        }
    }
}
