/*
 * Suspending routine that runs the hug layout. On entry it saves the scroll position, sizes a
 * result-page placeholder and scrolls to the anchor twice. On exit it clears the placeholder and
 * restores the saved scroll. preIsAiToolVideoHug carries the previous mode across calls, so the
 * save and the restore each happen only on a transition.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 滚动到合适位置，以固定底部操作 UI；收起时恢复之前记录的滚动位置 */
suspend fun scrollToHugFooter(
    isAiToolVideoHug: Boolean,
    scrollState: ScrollState,
    contentHeight: Int,
    topOffset: Int,
    minResultPageHeight: Int,
    anchorPosition: MutableState<Int>,
    preIsAiToolVideoHug: MutableState<Boolean>,
    savedScrollPosition: MutableState<Int>,
    measuredHeight: MutableState<Int>,
    footerHeight: MutableState<Int>,
    resultPageHeight: MutableState<Int>,
) {
    // A non-positive anchorPosition is treated as leaving hug mode, even when isAiToolVideoHug is
    // true.
    if (!isAiToolVideoHug || anchorPosition.value <= 0) {
        if (resultPageHeight.value != 0) {
            // 清除占位
            resultPageHeight.value = 0
        }
        if (preIsAiToolVideoHug.value) {
            // 恢复展开前记录的滚动位置
            scrollState.scrollTo(savedScrollPosition.value.coerceAtLeast(0))
        }
        // The previous mode is recorded on both exits, so the next call can detect a transition.
        preIsAiToolVideoHug.value = isAiToolVideoHug
        return
    }

    if (!preIsAiToolVideoHug.value) {
        // 记录当前滚动位置
        savedScrollPosition.value = scrollState.value
    }

    // 结果页对应的高度为: contentHeight - measuredHeight - footerHeight - topOffset，且不小于 minResultPageHeight
    val pageHeight = (contentHeight - measuredHeight.value - footerHeight.value - topOffset)
        .coerceAtLeast(minResultPageHeight)
    if (resultPageHeight.value != pageHeight) {
        resultPageHeight.value = pageHeight
    }

    // For example, anchor 900, measured 200 and topOffset 100 give 600. A negative result becomes
    // 0.
    val scrollPos = (anchorPosition.value - measuredHeight.value - topOffset).coerceAtLeast(0)
    scrollState.scrollTo(scrollPos)
    // 等待布局更新后再滚动一次
    delay(200)
    scrollState.scrollTo(scrollPos)

    preIsAiToolVideoHug.value = isAiToolVideoHug
}
