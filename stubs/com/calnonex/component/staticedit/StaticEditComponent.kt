// Stand-in for the template engine's static edit component (com.calnonex.component). The engine
// and its layer rendering are not rebuilt: no layer has a bitmap here.
package com.calnonex.component.staticedit

import android.graphics.Bitmap

class StaticEditComponent {
    fun getLayerP2_1BmpViaId(layerId: String): Bitmap? = null
}
