package packagelevel

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.cydelor.common.utils.DeviceUtils

/**
 * Rates the device from 1 (low) to 3 (high) per part, from device info: CPU max frequency, total
 * memory, Android API level, screen size and free storage. The package level the servers use to
 * pick resource packages is the lowest part level; it is -1 when the CPU cannot be read, and the
 * resource list then gets the detailed levels ([getPackageLevelInfo]) instead.
 */
object PackageLevelManager {
    const val LEVEL_UNKNOWN = -1
    const val LEVEL_LOW = 1
    const val LEVEL_MID = 2
    const val LEVEL_HIGH = 3

    private const val GB = 1024L * 1024L * 1024L

    /** The per-part levels of this device. */
    class PackageLevelInfo(
        private val cpuLevel: Int,
        private val gpuLevel: Int,
        private val memoryLevel: Int,
        private val apiLevel: Int,
        private val screenLevel: Int,
        private val storageLevel: Int
    ) {
        fun getCpuLevel(): Int = cpuLevel
        fun getGpuLevel(): Int = gpuLevel
        fun getMemoryLevel(): Int = memoryLevel
        fun getApiLevel(): Int = apiLevel
        fun getScreenLevel(): Int = screenLevel
        fun getStorageLevel(): Int = storageLevel
    }

    @JvmStatic
    fun getPackageLevelInfo(context: Context): PackageLevelInfo {
        val cpu = cpuLevel()
        return PackageLevelInfo(
            cpuLevel = cpu,
            // No GL context is at hand here, so the GPU is rated with the SoC's CPU.
            gpuLevel = cpu,
            memoryLevel = memoryLevel(context),
            apiLevel = apiLevel(),
            screenLevel = screenLevel(context),
            storageLevel = storageLevel()
        )
    }

    /** The lowest part level, or -1 when the CPU level is unknown. */
    @JvmStatic
    fun getPackageLevel(context: Context): Int {
        val info = getPackageLevelInfo(context)
        if (info.getCpuLevel() == LEVEL_UNKNOWN) return LEVEL_UNKNOWN
        return minOf(info.getCpuLevel(), info.getMemoryLevel(), info.getApiLevel(), info.getScreenLevel(), info.getStorageLevel())
    }

    /** The package level as the text download requests send. */
    @JvmStatic
    fun getDeviceLevel(context: Context): String = getPackageLevel(context).toString()

    private fun cpuLevel(): Int {
        val khz = DeviceUtils.getMaxCpuFreq()
        return when {
            khz <= 0 -> LEVEL_UNKNOWN
            khz >= 2_400_000 -> LEVEL_HIGH
            khz >= 1_800_000 -> LEVEL_MID
            else -> LEVEL_LOW
        }
    }

    private fun memoryLevel(context: Context): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return LEVEL_LOW
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return when {
            info.totalMem >= 6 * GB -> LEVEL_HIGH
            info.totalMem >= 4 * GB -> LEVEL_MID
            else -> LEVEL_LOW
        }
    }

    private fun apiLevel(): Int = when {
        Build.VERSION.SDK_INT >= 31 -> LEVEL_HIGH
        Build.VERSION.SDK_INT >= 28 -> LEVEL_MID
        else -> LEVEL_LOW
    }

    private fun screenLevel(context: Context): Int {
        val dm = context.resources.displayMetrics
        val shortSide = minOf(dm.widthPixels, dm.heightPixels)
        return when {
            shortSide >= 1080 -> LEVEL_HIGH
            shortSide >= 720 -> LEVEL_MID
            else -> LEVEL_LOW
        }
    }

    private fun storageLevel(): Int {
        val free = try { DeviceUtils.getAvailableStorage() } catch (e: Exception) { 0L }
        return when {
            free >= 8 * GB -> LEVEL_HIGH
            free >= 2 * GB -> LEVEL_MID
            else -> LEVEL_LOW
        }
    }
}
