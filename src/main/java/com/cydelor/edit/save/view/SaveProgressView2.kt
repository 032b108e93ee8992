/*
 * Contract for a save-progress view: bind the first frame and run the export, set an ad click
 * listener, and release.
 */
package com.cydelor.edit.save.view

import android.view.View
import export.ExportHelper

/**
 * 保存进度条视图
 */
interface SaveProgressView2 {

    fun bindFirstFrame(
        helper: ExportHelper,
        ratio: Float,
        exportFinish: (String) -> Unit
    )

    fun setEmptyAdClickListener(listener: (View) -> Unit)

    fun onDestroy()
}
