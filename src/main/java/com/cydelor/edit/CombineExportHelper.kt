package com.cydelor.edit

import android.content.Context
import android.graphics.Point
import android.widget.ImageView
import com.cydelor.base.bean.TemplateItem
import export.ExportHelper

/**
 * The template editor's export, shared between the editor (which sets it up) and the save page
 * (which runs it). The template engine is not rebuilt: the render is the transcoder's copy of the
 * editor's first photo.
 */
object CombineExportHelper : ExportHelper {
    private var helper: PreviewExportHelper? = null

    @JvmStatic
    fun setup(context: Context, item: TemplateItem?, source: String?, resolution: Point?) {
        helper = PreviewExportHelper(context.applicationContext).apply { setupExport(item, source, resolution) }
    }

    override fun outputResolution(): Point = helper?.outputResolution() ?: Point(720, 1280)

    override fun showFirstFrame(imageView: ImageView) {
        helper?.showFirstFrame(imageView)
    }

    override fun startExport(progress: (Int) -> Unit, finish: (String) -> Unit) {
        helper?.startExport(progress, finish) ?: finish("")
    }

    override fun onBackPressed(): Boolean = helper?.onBackPressed() ?: true
}
