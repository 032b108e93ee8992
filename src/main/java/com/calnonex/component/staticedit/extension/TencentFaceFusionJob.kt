/*
 * Looks up the component's bitmap for the given cell view's layer id and returns it, possibly
 * null.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent

suspend fun tencentFaceFusionJob(component: StaticEditComponent, view: IStaticCellView): Bitmap? {
    return component.getLayerP2_1BmpViaId(view.getLayerId())
}
