package com.lanbetec.opt

import android.view.View
import android.view.ViewStub
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.ActivityRouter.navigateWithOptions
import com.cydelor.base.ArouterHelper
import com.cydelor.common.utils.DoubleClickUtils
import com.lanbetec.GalleryCallback2
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView
import res.ViewIds

/** What every gallery option (a [GalleryCallback2] of one kind of pick) shares: its screen and template. */
open class GalleryBaseHelper(val activity: BaseEditActivity, val iGallery: GalleryView) : GalleryCallback2, View.OnClickListener {

    protected val templateItem: TemplateItem? by lazy { activity.intent.getParcelableExtra("key_gallery_template") }
    protected var confirmView: View? = null

    /** Shows the bottom bar: the confirm button reports to [onClick]; the photo tips only when [faceNotice]. */
    protected fun inflateActionBar(faceNotice: Boolean) {
        activity.findViewById<ViewStub>(ViewIds.actionStub).inflate()
        activity.findViewById<View>(ViewIds.faceNotice).apply {
            visibility = if (faceNotice) View.VISIBLE else View.GONE
            setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    navigateWithOptions(ArouterHelper.getInstance().build("/gallery/facenotice").withInt("key_intent_request_code", 100), activity)
                }
            }
        }
        confirmView = activity.findViewById<View>(ViewIds.confirm).also {
            it.setOnClickListener(this)
            it.isEnabled = false
        }
    }

    /** The template's AI generation ("/gallery/facecombinetask") with the readied [paths]; its result opens the preview. */
    protected fun aiGeneration(paths: List<String>?): GalleryNavigation = GalleryNavigation(
        ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withStringArrayList("intent_photo_path", ArrayList(paths.orEmpty()))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("face_fusion_from", "FaceFusion")
    )

    /**
     * Clicks are ignored here. The class is open, so a subclass can override this method to react
     * to them.
     */
    override fun onClick(v: View?) {
    }

    companion object {

    }
}
