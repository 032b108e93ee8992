/*
 * Renders one photo through a FilterComponent with the current filter and strength, and holds the
 * render back until the component reports it is ready. setFilter, setStrength and setImage each
 * end in applyFilter. If conditionReady has not arrived since the last pause, applyFilter only
 * sets pendingRefresh, and flushPending replays it once conditionReady comes. Bitmaps load on a
 * main-thread coroutine scope, which ON_DESTROY cancels along with releasing the component.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.bean.StaticElement
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.ResourceIds
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.module.filter.FilterComponent
import com.calnonex.component.base.component.filter.IFilterCallback
import imaging.BitmapLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MvFilterRenderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    LifecycleEventObserver, IFilterCallback {
    /**
     * 渲染容器
     */
    private val filterComponent: FilterComponent = FilterComponent()
    /**
     * Source photo from the last setImage load; it stays null until then, and applyFilter renders
     * nothing while it is null.
     */
    private var bitmap: Bitmap? = null
    private var filter: Filter? = null
    /**
     * Strength paired with filter; it stays 0.75 until setFilter or setStrength changes it.
     */
    private var strength = 0.75f
    /**
     * True between a conditionReady callback and the next ON_PAUSE; ON_RESUME alone does not set
     * it.
     */
    private var ready = false
    /**
     * Marks a render requested while not ready. At most one deferred render is kept, since later
     * requests just set the flag again and applyFilter reads the latest fields when replayed.
     */
    private var pendingRefresh = false
    private val scope: CoroutineScope = MainScope()

    init {
        id = ResourceIds.mvFilterRenderLayout
        filterComponent.setEffectCallback(this)
        filterComponent.setEffectConfig(this, true)
    }

    /**
     * Sets ready before replaying, so the replayed applyFilter renders instead of deferring again.
     */
    private fun flushPending() {
        ready = true
        if (pendingRefresh) {
            pendingRefresh = false
            applyFilter()
        }
    }

    fun applyFilter() {
        val filter = this.filter
        LogUtil.d(TAG, "Filter now = $filter, strength=$strength")
        // A null filter returns before the ready check, so it leaves no deferred render behind.
        if (filter == null) return
        if (!ready) {
            pendingRefresh = true
            return
        }
        // The source list holds only this bitmap; with no bitmap loaded, the request is dropped
        // rather than deferred.
        bitmap?.apply {
            filterComponent.setSourceData(listOf(this), filter, strength, false)
        }
    }

    /**
     * Only for
     * @see  LifecycleEventObserver
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                filterComponent.onResume()
            }

            Lifecycle.Event.ON_PAUSE -> {
                // Clearing ready here makes any render requested while paused wait for the next
                // conditionReady.
                ready = false
                filterComponent.onPause()
            }

            Lifecycle.Event.ON_DESTROY -> {
                filterComponent.onDestory()
                filterComponent.clearRes()
                // Cancelling the scope stops any setImage load still running, so no bitmap is
                // swapped in after the component is cleared.
                scope.cancel()
            }

            else -> {}
        }
    }

    override fun cancelListener() {
        LogUtil.d(TAG, "cancel listener.")
    }

    override fun conditionReady() {
        LogUtil.d(TAG, "condition ready.")
        flushPending()
    }


    fun setFilter(filter: Filter, strength: Float) {
        LogUtil.d(TAG, "Filter changed= $filter , strength=$strength")
        this.filter = filter
        this.strength = strength
        applyFilter()
    }

    /**
     * Gives [filter] at [intensity] to the current photo of [photoLayout], or to every photo when
     * [applyAll], keeping the strength under the filter's folder.
     */
    fun applyFilter(
        isHighVersion: Boolean, photoLayout: MvFilterPhotoLayout, filter: Filter?, applyAll: Boolean,
        intensity: Float, from: String?
    ) {
        // isHighVersion and from are only used in this log line.
        LogUtil.d(TAG, "Apply $filter, strength=$intensity, all=$applyAll, high=$isHighVersion, from=$from")
        if (filter == null) return
        // With applyAll false and no current element, targets is empty, and only the refresh below
        // runs.
        val targets = if (applyAll) photoLayout.elements else listOfNotNull(photoLayout.currentElement)
        targets.forEach { element ->
            element.filter = filter
            element.filterPath = filter.path
            // Intensity is keyed by filter path, so entries this element holds for other filters
            // are left unchanged.
            element.intensityMap[filter.path] = intensity
        }
        // This overload changes only the layout's elements; it never touches this view's filter,
        // strength, bitmap or render.
        photoLayout.refresh()
    }

    fun setStrength(strength: Float) {
        LogUtil.d(TAG, "Filter strength changed=$strength")
        this.strength = strength
        applyFilter()
    }

    override fun finishHandleEffect() {
        LogUtil.d(TAG, "finish effect.")
    }

    override fun finishHandleEffect(bitmapList: List<Bitmap>) {
        LogUtil.d(TAG, "finish effect with bitmaps.")
    }

    override fun startHandleEffect() {
        LogUtil.d(TAG, "start effect.")
    }

    fun setImage(element: StaticElement, drawReady: () -> Unit = {}) {
        scope.launch(Dispatchers.IO) {
            BitmapLoader.loadBitmap(element.localImageTargetPath, MAX_SIZE, MAX_SIZE)?.apply {
                // The bitmap is swapped on the main thread, right before the render. A deferred
                // render leaves the old bitmap on screen, so it is recycled only when the new one is
                // rendered. A null load changes nothing and never calls drawReady.
                withContext(Dispatchers.Main) {
                    val old = bitmap
                    bitmap = this@apply
                    applyFilter()
                    if (!pendingRefresh) BitmapUtils.recycleBitmap(old)
                    // drawReady runs even when the render was deferred, so it signals the bitmap
                    // swap, not a finished render.
                    drawReady()
                }
            }
        }
    }

    companion object {
        private const val TAG = "MvFilterRenderLayout"
        /**
         * 8 * 135 = 1080, passed to BitmapLoader as both the width and the height limit.
         */
        private const val MAX_SIZE = 8 * 135
    }
}
