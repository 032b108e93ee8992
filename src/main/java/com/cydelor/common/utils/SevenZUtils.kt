package com.cydelor.common.utils

import org.apache.commons.compress.archivers.sevenz.SevenZFile
import java.io.File
import java.io.FileOutputStream

/**
 * Unpacks 7z archives (Apache Commons Compress; LZMA/LZMA2 through XZ for Java).
 */
object SevenZUtils {
    const val RESULT_OK = 0
    const val RESULT_NO_ARCHIVE = 1
    const val RESULT_ERROR = 2

    /**
     * Extracts every entry of [archivePath] under [outDir]. Returns 0 on success, non-zero on a
     * missing archive or any read/write error. With [flatten] the entries' folders are dropped and
     * every file lands directly in outDir. Entries that would escape outDir are refused.
     */
    @JvmStatic
    fun extract7z(archivePath: String, outDir: String, flatten: Boolean): Int {
        val archive = File(archivePath)
        if (!archive.isFile) return RESULT_NO_ARCHIVE
        val root = File(outDir).apply { mkdirs() }
        val rootPath = root.canonicalPath + File.separator
        return try {
            SevenZFile(archive).use { sevenZ ->
                var entry = sevenZ.nextEntry
                val buffer = ByteArray(8 * 1024)
                while (entry != null) {
                    val name = if (flatten) File(entry.name).name else entry.name
                    val target = File(root, name)
                    if (!target.canonicalPath.startsWith(rootPath) && target.canonicalPath != root.canonicalPath) {
                        return RESULT_ERROR
                    }
                    if (entry.isDirectory) {
                        if (!flatten) target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { out ->
                            var n = sevenZ.read(buffer)
                            while (n > 0) {
                                out.write(buffer, 0, n)
                                n = sevenZ.read(buffer)
                            }
                        }
                    }
                    entry = sevenZ.nextEntry
                }
            }
            RESULT_OK
        } catch (e: Exception) {
            LogUtil.e("SevenZUtils", "extract7z failed: $e")
            RESULT_ERROR
        }
    }
}
