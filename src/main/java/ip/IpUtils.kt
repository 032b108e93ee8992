package ip

import android.content.Context
import com.cydelor.base.net.ServerRequestManager

/**
 * Refreshes the stored country code once a day: the server's config names the country of the
 * caller's IP.
 */
object IpUtils {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun update(context: Context, lastUpdate: Long?) {
        if (lastUpdate != null && System.currentTimeMillis() - lastUpdate < DAY_MS) return
        ServerRequestManager.getInstance().requestCountryCode(context.applicationContext)
    }
}
