package com.cydelor.common.utils

/** The app's own folder for saved and downloaded work (external files, else internal files). */
object SavePathUtils {
    @JvmStatic
    fun getSavePath(): String? {
        val app = AppContextHolder.getApplication()
        val dir = app.getExternalFilesDir(null) ?: app.filesDir
        return dir?.absolutePath
    }
}
