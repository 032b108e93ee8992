/*
 * Applies a preset when invoked: the first two paths fill image slots 2 and 3 (null if missing),
 * the prompt changes only when one is given, and tpl and index become the selected style in both
 * activity and adapter.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.EffectTpl

class ApplyChanges(
    private val paths: List<String>,
    private val activity: RefToVideoEditActivity,
    private val prompt: String?,
    private val tpl: EffectTpl,
    private val index: Int
) : Function0<Unit> {

    companion object {
        fun scrollEditTextToTop(context: RefToVideoEditActivity) {
            context.activityBinding.promptEdit.apply {
                setSelection(0)
                scrollTo(0, 0)
            }
        }
    }

    override fun invoke() {
        val path0 = paths.getOrNull(0)
        val path1 = paths.getOrNull(1)
        if (!path0.isNullOrBlank()) {
            activity.clearSlotIfEmptyStatic(2)
        }
        if (!path1.isNullOrBlank()) {
            activity.clearSlotIfEmptyStatic(3)
        } else if (!activity.getImagePaths()[3].isNullOrEmpty() || activity.getUserChosenFlags().get(3, false)) {
            activity.clearSlotIfEmptyStatic(3)
        }
        // Only overwrite prompt when preset provides text.
        prompt?.let {
            activity.setPromptFromPreset(it)
            // The scroll is posted so it runs after the new prompt text has been applied.
            activity.activityBinding.promptEdit.post {
                scrollEditTextToTop(activity)
            }
        }
        activity.setPresetPaths(paths)
        activity.getAutoFilledIndices().remove(2)
        activity.getAutoFilledIndices().remove(3)
        activity.loadSlotImageStatic(2, path0)
        activity.loadSlotImageStatic(3, path1)
        activity.setSelectedEffectTpl(tpl)
        activity.setSelectedStyleIndex(index)
        activity.getStyleAdapter().selectItem(index)
        // This reads the field after any prompt change, so it stores either the preset text or the
        // earlier text, trimmed.
        activity.setLastSelectedPath(activity.activityBinding.promptEdit.text.toString().trim())
        activity.getManualIndices().clear()
    }
}
