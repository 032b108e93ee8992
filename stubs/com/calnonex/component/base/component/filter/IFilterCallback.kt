// Stand-in for the template engine's filter render callback (com.calnonex.component, not rebuilt).
package com.calnonex.component.base.component.filter

import android.graphics.Bitmap

interface IFilterCallback {
    fun cancelListener()

    /** The render surface is ready to draw. */
    fun conditionReady()

    fun startHandleEffect()

    fun finishHandleEffect()

    fun finishHandleEffect(bitmapList: List<Bitmap>)
}
