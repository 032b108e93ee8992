package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

/**
 * Stores the selected ratio and forwards it to [AiPhotographEditComposeAct.cropStateListener]
 * when one is set.
 */
internal class RatioChangedListener(
    private val act: AiPhotographEditComposeAct,
) : Function1<ImageRatio, Unit> {
    override fun invoke(ratio: ImageRatio) {
        // The selection is stored before the listener runs, so the listener sees it updated.
        act.setSelectedItemFor(ratio)
        act.cropStateListener?.invoke(ratio)
    }
}
