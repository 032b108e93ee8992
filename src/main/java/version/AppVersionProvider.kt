package version

import android.content.Context

/** The app's version name as the package manager reports it ("" when it can't be read). */
object AppVersionProvider {
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    } catch (e: Exception) {
        ""
    }
}
