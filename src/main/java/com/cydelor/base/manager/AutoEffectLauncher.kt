package com.cydelor.base.manager

import androidx.fragment.app.FragmentActivity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.component.TaskInfo
import com.cydelor.base.util.ActivityRouter

object AutoEffectLauncher {

    fun launchCombineEdit(activity: FragmentActivity, info: TaskInfo?) {
        if (info == null) return
        val listPics = ArrayList<CharSequence>()

        // For each element, the effect image path is used when valideEffectImage() is true and the
        // target path otherwise; null or empty paths are dropped.
        info.elementList?.forEach { element ->
            val str: CharSequence? = if (element.valideEffectImage()) {
                element.localImageEffectPath
            } else {
                element.localImageTargetPath
            }
            if (!str.isNullOrEmpty()) {
                listPics.add(str)
            }
        }

        // Nothing is launched when no element gave a usable path or when there is no template
        // item.
        if (listPics.isEmpty() || info.templateItem == null) {
            return
        }

        // The template's localPath is sent as "resource", so ensureLocalPath must succeed first.
        // If it returns false, nothing is routed and the pending flag is left unchanged.
        val localItemValid: Boolean = info.templateItem!!.ensureLocalPath(activity)
        if (localItemValid) {
            val routerInfo = ArouterHelper.getRouter().l("/edit/combineedit")
                .withParcelable("template_category_type_detail", info.templateItem!!.categoryDetail)
                .withInt("template_category_type", info.templateItem!!.categoryType)
                .W("gallerylist", listPics)
                .S("elementList", info.elementList)
                .V("resource", info.templateItem!!.localPath)
                .withInt("template_image_size", info.templateItem!!.imageNum)
                .withParcelable("key_mv_entry_info", info.templateItem!!)

            ActivityRouter.navigateWithOptions(routerInfo, activity)
            // The pending result is cleared only after navigation has been requested.
            ComponentAutoEffectJob.setResultPending(false)
        }
    }

    fun launchFaceCombine(activity: BaseEditActivity) {
        // With no stored result this returns without navigating. Unlike launchCombineEdit, it
        // neither calls ensureLocalPath nor clears the pending flag.
        val info: TaskInfo = ComponentAutoEffectJob.getResultTaskInfo() ?: return
        val listPics = ArrayList<CharSequence>()

        info.elementList?.forEach { element ->
            val str: CharSequence? = if (element.valideEffectImage()) {
                element.localImageEffectPath
            } else {
                element.localImageTargetPath
            }
            if (!str.isNullOrEmpty()) {
                listPics.add(str)
            }
        }

        if (listPics.isEmpty() || info.templateItem == null) {
            return
        }

        val intentInfo = ArouterHelper.getRouter().l("/gallery/facecombinetask")
        intentInfo.withFloat("compound_ratio", info.templateItem!!.calcVideoRatio)
            .V("compound_resource", info.templateItem!!.localPath)
            .V("face_fusion_from", "arg_from_home_or_detail_to_pre_edit_mv")
            .S("compound_elements_list", info.elementList)
            .withParcelable("key_mv_entry_info", info.templateItem!!)
        // The activity's result handling must match this request code.
        ActivityRouter.navigateForResultWithTransition(intentInfo, activity, 209714)
    }
}
