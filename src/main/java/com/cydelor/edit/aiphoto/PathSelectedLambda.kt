/*
 * Forwards a selected path to the activity's onImageReplaced; empty paths are dropped and the
 * index is ignored.
 */
package com.cydelor.edit.aiphoto

private class PathSelectedLambda(
    private val act: AiPhotoCropComposeAct,
) : (Int, String) -> Unit {
    override fun invoke(index: Int, path: String) {
        if (path.isNotEmpty()) {
            act.onImageReplaced(path)
        }
    }
}
