/*
 * Ratio selection callback that accepts an ImageRatio and takes no action.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

private object PreviewSelectLambda : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
    }
}
