package splash

import android.content.Context
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.LogUtil

/**
 * Closes the start-up pages that are still open behind the current screen: the splash loading
 * page, the guide pages and the guide's full-screen native ad pages that register themselves in
 * [Const]. Each page is finished once and its reference cleared, so none is kept alive.
 */
object SplashCleaner {
    private const val TAG = "SplashCleaner"

    @JvmStatic
    fun clean(context: Context) {
        LogUtil.debug(TAG, "clean splash pages from ${context.packageName}")
        Const.splashLoading?.finish()
        Const.splashLoading = null
        Const.splashguide1?.finish()
        Const.splashguide1 = null
        Const.splashguide2?.finish()
        Const.splashguide2 = null
        Const.splashguide3?.finish()
        Const.splashguide3 = null
        Const.splashnativead?.finish()
        Const.splashnativead = null
        Const.splashnativeadFirst?.finish()
        Const.splashnativeadFirst = null
    }

    @JvmStatic
    fun release(context: Context) = clean(context)
}
