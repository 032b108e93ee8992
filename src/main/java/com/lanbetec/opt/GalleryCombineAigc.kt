package com.lanbetec.opt

import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.SpUtils
import com.lanbetec.GalleryView
import com.lanbetec.RacialGuideDialog

/** One face photo for an AIGC template; the first time, the racial guide shows over the gallery. */
class GalleryCombineAigc(activity: BaseEditActivity, iGallery: GalleryView) : GalleryFaceImageSingle(activity, iGallery) {

    private val racialGuideDialog: RacialGuideDialog by lazy(GalleryCombineAigcRacialGuideDialog2().also { it.activity = activity })

    init {
        if (SpUtils.get(activity, Const.KEY_SHOWED_GUIDE_AIGC_RACIAL, false) != true) {
            racialGuideDialog.show()
            SpUtils.put(activity, Const.KEY_SHOWED_GUIDE_AIGC_RACIAL, true)
        }
    }
}
