package video

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Device and storage facts for video work: the device level from total memory, the app's video
 * and resource folders, and whether external storage is mounted. [init] caches the total memory;
 * the other calls read it on demand when init has not run.
 */
object VideoPathUtils {
    private const val GB = 1024L * 1024L * 1024L

    @Volatile
    private var totalMemory: Long = 0L

    @JvmStatic
    fun init(context: Context) {
        totalMemory = readTotalMemory(context.applicationContext ?: context)
    }

    private fun readTotalMemory(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0L
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.totalMem
    }

    /** Total device memory in bytes, or 0 when it is not known yet. */
    @JvmStatic
    fun getMemorySize(): Long = totalMemory

    /**
     * 0 for an unknown or low-memory device (under 2 GB), 1 under 4 GB, 2 under 6 GB, 3 above.
     */
    @JvmStatic
    fun getDeviceLevel(context: Context): Int {
        if (totalMemory <= 0L) init(context)
        val memory = totalMemory
        return when {
            memory <= 0L || memory < 2 * GB -> 0
            memory < 4 * GB -> 1
            memory < 6 * GB -> 2
            else -> 3
        }
    }

    @JvmStatic
    fun getLevel(context: Context): Int = getDeviceLevel(context)

    private fun videoDir(context: Context): File? =
        context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)

    /** Number of video files in the app's movies folder. */
    @JvmStatic
    fun getVideoCount(context: Context): Int =
        videoDir(context)?.listFiles()?.count { it.isFile } ?: 0

    /**
     * The suffix that selects a preview video's rendition on the server. The server serves one
     * rendition for every device, so there is none.
     */
    @JvmStatic
    fun getVideoPath(context: Context): String = ""

    /** The folder downloaded resource packages are kept in. */
    @JvmStatic
    fun getResourcePath(context: Context): String {
        val dir = File(context.filesDir, "resource")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun isHasExternalStorage(context: Context?): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}
