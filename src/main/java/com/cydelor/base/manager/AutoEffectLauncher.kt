/*
 * Routes a finished auto-effect task to the next screen. Both entry points collect one picture
 * path per task element, using the effect image when valideEffectImage() holds and the target
 * image otherwise. Each returns silently if no path or no template item exists. launchCombineEdit
 * opens the combine-edit route only after the template's local files are ensured, and then clears
 * ComponentAutoEffectJob's pending-result flag. launchFaceCombine reads the job's stored result
 * and opens the face-combine task for a result under REQUEST_CODE_JUMP_COMPONENT_TASK.
 */
package com.cydelor.base.manager

import androidx.fragment.app.FragmentActivity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.component.TaskInfo
import com.cydelor.base.constance.Const
import com.cydelor.base.categoryDetail
import com.cydelor.base.ensureLocalPath
import com.cydelor.base.getCalcVideoRatio
import com.cydelor.base.imageNum
import com.cydelor.base.localPath
import com.cydelor.base.util.ActivityRouter

object AutoEffectLauncher {

    fun launchCombineEdit(activity: FragmentActivity, info: TaskInfo?) {
        if (info == null) return
        val listPics = ArrayList<CharSequence>()

        info.elementList?.forEach { element ->
            val str: CharSequence? = if (element.valideEffectImage()) {
                element.localImageEffectPath
            } else {
                element.localImageTargetPath
            }
            // An element whose chosen path is null or empty adds nothing, so listPics can be
            // shorter than elementList.
            if (!str.isNullOrEmpty()) {
                listPics.add(str)
            }
        }

        if (listPics.isEmpty() || info.templateItem == null) {
            return
        }

        // When the template's local path can't be ensured, nothing is launched and the pending
        // flag keeps its value.
        val localItemValid: Boolean = info.templateItem!!.ensureLocalPath(activity)
        if (localItemValid) {
            val routerInfo = ArouterHelper.getRouter().build("/edit/combineedit")
                .withParcelable("template_category_type_detail", info.templateItem!!.categoryDetail)
                .withInt("template_category_type", info.templateItem!!.categoryType)
                .withCharSequenceArrayList("gallerylist", listPics)
                .withSerializable("elementList", info.elementList)
                .withString("resource", info.templateItem!!.localPath)
                .withInt("template_image_size", info.templateItem!!.imageNum)
                .withParcelable("key_mv_entry_info", info.templateItem!!)

            ActivityRouter.navigateWithOptions(routerInfo, activity)
            // The flag is cleared only after navigation has been issued; launchFaceCombine never
            // clears it.
            ComponentAutoEffectJob.setResultPending(false)
        }
    }

    fun launchFaceCombine(activity: BaseEditActivity) {
        // The task comes from the job's stored result rather than from a parameter; when none is
        // stored, the method returns without navigating.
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

        val intentInfo = ArouterHelper.getRouter().build("/gallery/facecombinetask")
        // Unlike launchCombineEdit, this route does not call ensureLocalPath first and passes the
        // template's localPath as it currently stands.
        intentInfo.withFloat("compound_ratio", info.templateItem!!.getCalcVideoRatio())
            .withString("compound_resource", info.templateItem!!.localPath)
            .withString("face_fusion_from", "arg_from_home_or_detail_to_pre_edit_mv")
            .withSerializable("compound_elements_list", info.elementList)
            .withParcelable("key_mv_entry_info", info.templateItem!!)
        // The request code lets the activity match the returned result to this launch.
        ActivityRouter.navigateForResultWithTransition(intentInfo, activity, Const.REQUEST_CODE_JUMP_COMPONENT_TASK)
    }
}
