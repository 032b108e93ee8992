// Stand-in for the render engine's filter component (com.cydelor.render, not rebuilt): no filter
// shader runs; the source photo is shown as it is in an ImageView inside the given container, and
// the callbacks report the render as started and finished with the source bitmaps.
package com.cydelor.render.module.filter

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calnonex.component.base.component.filter.IFilterCallback
import com.cydelor.mediabridgelib.bean.Filter

class FilterComponent {
    private var callback: IFilterCallback? = null
    private var imageView: ImageView? = null

    fun setEffectCallback(callback: IFilterCallback?) {
        this.callback = callback
    }

    /** Adds the render view to [container] (shown when [visible]); ready once it is laid out. */
    fun setEffectConfig(container: ViewGroup, visible: Boolean) {
        val view = ImageView(container.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        imageView = view
        view.post { callback?.conditionReady() }
    }

    fun setSourceData(bitmaps: List<Bitmap>, filter: Filter, strength: Float, export: Boolean) {
        callback?.startHandleEffect()
        imageView?.setImageBitmap(bitmaps.firstOrNull())
        callback?.finishHandleEffect(bitmaps)
        callback?.finishHandleEffect()
    }

    /** The render view is ready again after a pause, as when the engine's surface comes back. */
    fun onResume() {
        imageView?.post { callback?.conditionReady() }
    }

    fun onPause() {}

    fun onDestory() {
        callback?.cancelListener()
        callback = null
    }

    fun clearRes() {
        imageView?.setImageDrawable(null)
    }
}
