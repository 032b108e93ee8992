package com.cydelor.edit.aiphoto

import java.io.File

/** Puts the preset image into slot 1, but only when that slot has no path yet. */
fun AiPhotographEditComposeAct.setSlotOneIfEmpty(file: File) {
    // Null and empty both count as unset, so an existing choice is kept.
    if (selectedImagePaths[1].isNullOrEmpty()) {
        selectedImagePaths[1] = file.absolutePath
    }
}
