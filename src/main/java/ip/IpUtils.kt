package ip

import android.content.Context
import com.cydelor.base.CountryCodeManager
import java.util.Locale

/** Refreshes the stored country code once a day, from the device's region. */
object IpUtils {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun update(context: Context, lastUpdate: Long?) {
        val now = System.currentTimeMillis()
        if (lastUpdate != null && now - lastUpdate < DAY_MS) return
        val country = Locale.getDefault().country
        if (country.isEmpty()) return
        val manager = CountryCodeManager.getInstance(context) ?: return
        manager.setCountryCode(country)
        manager.setCountryCodeUpdateDate(now)
    }
}
