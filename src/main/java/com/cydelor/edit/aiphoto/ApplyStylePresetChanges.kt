/*
 * Applies a chosen style preset to the editor activity: image slots 2 and 3 are reset and reloaded
 * from the first two preset prompts, the preset prompt text is shown from its start, and the
 * chosen style and index are recorded. Nothing happens until a caller invokes the instance as a
 * no-argument function.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.RefToImageStyleItem

internal class ApplyStylePresetChanges(
    private val prompts: List<String>,
    private val activity: RefToImageEditActivity,
    private val presetPrompt: String?,
    private val styleItem: RefToImageStyleItem,
    private val styleIndex: Int,
) : () -> Unit {
    override fun invoke() {
        val prompt2Slot3 = prompts.getOrNull(0)
        val prompt3Slot4 = prompts.getOrNull(1)
        if (!prompt2Slot3.isNullOrBlank()) {
            RefToImageEditActivity.forwardResetSlot(activity, 2)
        }
        // Slot 3 is reset when the preset gives a second prompt, or else when the slot still has
        // an image path or a set source flag; for example, prompts = ["x"] with an empty,
        // unflagged slot 3 leaves that slot alone.
        if (!prompt3Slot4.isNullOrBlank()) {
            RefToImageEditActivity.forwardResetSlot(activity, 3)
        } else if (!activity.getImagePaths()[3].isNullOrEmpty() || activity.sourceFlags.get(3, false)) {
            RefToImageEditActivity.forwardResetSlot(activity, 3)
        }
        presetPrompt?.let {
            activity.presetPrompt = it
            // Show the start of the new prompt once the text has been laid out
            activity.binding.promptEditText.post {
                val editText = activity.binding.promptEditText
                editText.setSelection(0)
                editText.scrollTo(0, 0)
            }
        }
        activity.stylePrompts = prompts
        activity.pendingIndices.removeAt(2)
        activity.pendingIndices.removeAt(3)
        RefToImageEditActivity.forwardLoadSlotImage(activity, 2, prompt2Slot3)
        RefToImageEditActivity.forwardLoadSlotImage(activity, 3, prompt3Slot4)
        activity.setSelectedStyle(styleItem)
        activity.setSelectedStyleIndex(styleIndex)
        activity.styleAdapter.selectItem(styleIndex)
        // Records the trimmed prompt text as it stands once the preset is in place.
        activity.setLastStylePrompt(activity.binding.promptEditText.text.toString().trim())
        activity.userSelectedIndices.clear()
    }
}
