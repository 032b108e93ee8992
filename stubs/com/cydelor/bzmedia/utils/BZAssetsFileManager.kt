// Stands in for the media SDK's asset file manager (com.cydelor.bzmedia, not rebuilt): an
// "assets/..." path is copied once into the cache folder so players can open it as a file; any
// other path is returned as it is.
package com.cydelor.bzmedia.utils

import android.content.Context
import java.io.File

object BZAssetsFileManager {
    private const val ASSET_PREFIX = "assets/"

    @JvmStatic
    fun getFinalPath(context: Context, path: String): String {
        if (!path.startsWith(ASSET_PREFIX)) return path
        val assetPath = path.removePrefix(ASSET_PREFIX)
        val out = File(context.cacheDir, "bz_assets/$assetPath")
        if (!out.exists()) {
            out.parentFile?.mkdirs()
            context.assets.open(assetPath).use { input -> out.outputStream().use { input.copyTo(it) } }
        }
        return out.path
    }
}
